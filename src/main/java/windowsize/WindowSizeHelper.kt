package windowsize

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/** The width classes of a window: below 600 dp compact, below 840 dp medium, else expanded. */
enum class WindowSize { COMPACT, MEDIUM, EXPANDED }

/** The window's size class and whether the app may post notifications. */
class WindowSizeHelper(private val context: Context) {
    fun windowSize(): WindowSize {
        val width = context.resources.configuration.screenWidthDp
        return when {
            width < 600 -> WindowSize.COMPACT
            width < 840 -> WindowSize.MEDIUM
            else -> WindowSize.EXPANDED
        }
    }

    /** Notifications need no permission before Android 13. */
    fun isPermissionGranted(activity: Activity): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
}
