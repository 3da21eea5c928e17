// Stand-in for the Crashlytics kit, which no registry serves: reports nothing.
package com.crashlytics.android

/**
 * Empty class, with none of the real kit's logging methods.
 */
class Crashlytics
