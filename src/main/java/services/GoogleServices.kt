package services

import android.content.Context
import android.content.pm.PackageManager
import org.koin.core.context.GlobalContext

/**
 * Whether Google's services are on the device, so that Google sign-in and saved passwords can be
 * offered: the Play services package is installed and enabled.
 */
fun isGoogleServicesAvailable(): Boolean {
    val context = GlobalContext.getOrNull()?.getOrNull<Context>() ?: return false
    return try {
        context.packageManager.getApplicationInfo("com.google.android.gms", 0).enabled
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
