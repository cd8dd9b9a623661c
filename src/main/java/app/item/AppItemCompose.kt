package app.item

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

/** An installed app on the split-tunnel list; [select] is whether the split tunnel lists it. */
data class AppItemCompose(
    val packageName: String,
    val applicationInfo: ApplicationInfo,
    val packageManager: PackageManager,
    var select: Boolean,
    val name: String?,
)
