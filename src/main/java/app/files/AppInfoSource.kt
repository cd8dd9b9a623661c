package app.files

import android.content.pm.ApplicationInfo

/** The apps installed on the device and this app's own install time. */
interface AppInfoSource {
    /** The installed apps, in the order that [sort] puts them. */
    fun getInstalledApps(sort: (MutableList<ApplicationInfo>) -> Unit): List<ApplicationInfo>

    /** When this app was first installed, in milliseconds since the epoch. */
    fun firstInstallTime(): Long
}
