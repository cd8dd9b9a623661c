/*
 * Pairs an Android ApplicationInfo with a mutable enabled flag and a nullable label.
 */
package app.core

import android.content.pm.ApplicationInfo

class AppEntry(
    val applicationInfo: ApplicationInfo,
    var enabled: Boolean,
    val label: String?
)
