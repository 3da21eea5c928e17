// Stand-in for Fabric, a crash-reporting SDK no registry serves: starts nothing.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    /**
     * Ignores both arguments and returns nothing, while the real Fabric.with returns a Fabric.
     */
    fun with(context: Context, vararg kits: Any) {}
}
