/*
 * Builds the list of apps that the package manager can launch, drops two fixed package names, and
 * sorts the rest by label.
 */
package apps

import android.content.Context
import android.content.pm.ApplicationInfo

internal fun filterLaunchableApps(context: Context, apps: List<ApplicationInfo>): List<ApplicationInfo> {
    // Each comparison loads both labels again and compares them without case, so "camera" sorts
    // after "Calendar".
    return apps.filter { appInfo ->
        context.packageManager.getLaunchIntentForPackage(appInfo.packageName) != null
                && appInfo.packageName != "com.ralvidor.connect"
                && appInfo.packageName != "com.amazon.firesticktv.vpn"
    }.sortedWith { app1, app2 ->
        return@sortedWith app1.loadLabel(context.packageManager).toString().compareTo(
            app2.loadLabel(context.packageManager).toString(),
            ignoreCase = true
        )
    }
}
