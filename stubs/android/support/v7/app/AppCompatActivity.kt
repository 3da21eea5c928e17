// Stand-in for the support library's AppCompatActivity, served only as AARs.
package android.support.v7.app

import android.app.Activity

/**
 * Extends plain Activity, lacking AppCompat's action bar and theme support.
 */
open class AppCompatActivity : Activity()
