package app.files

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

/** Reads the installed apps and the install time from the package manager. */
class AppInfoSourceImpl(private val context: Context) : AppInfoSource {

    override fun getInstalledApps(sort: (MutableList<ApplicationInfo>) -> Unit): List<ApplicationInfo> =
        context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA).toMutableList().also(sort)

    override fun firstInstallTime(): Long =
        context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
}
