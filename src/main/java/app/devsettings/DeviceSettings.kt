/*
 * Checks device state and opens system settings screens. One check reads the developer settings
 * flag, another looks for a specific mock GPS service among running services. Each opener first
 * checks that some activity can handle its intent and only prints a message otherwise.
 */
@file:JvmName("DeviceSettings")

package app.devsettings

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.core.content.ContextCompat

fun isDevelopmentSettingsEnabled(context: Context): Boolean {
    // The global developer setting is read through Settings.Secure with a default of 0, so an
    // unset value counts as disabled.
    return Settings.Secure.getInt(
        context.contentResolver,
        Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
        0
    ) != 0
}

fun isMockGpsServiceRunning(context: Context): Boolean {
    val activityManager: ActivityManager? =
        ContextCompat.getSystemService(context, ActivityManager::class.java)
    // Int.MAX_VALUE asks for as many running services as the platform reports. A missing manager
    // or an empty result returns false.
    val services = activityManager?.getRunningServices(Int.MAX_VALUE)
    if (services.isNullOrEmpty()) return false
    for (runningServiceInfo in services) {
        val fullServiceName = runningServiceInfo.service.className
        // Matching is by substring, so any class name containing this name counts as the mock
        // service.
        if (fullServiceName.contains("com.taldezo.mock_gps_impl.service.ChangeGpsService")){
            return true
        }
    }
    return false
}

fun openLocationSettings(context: Context) {
    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    if (intent.resolveActivity(context.packageManager) != null) {

        ContextCompat.startActivity(context, intent, null)
    } else {
        println("tryToOpenLocationSettings intent.resolveActivity(context.packageManager) == null ")
    }
}

fun openDeveloperOptions(context: Context) {
    val intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)

    if (intent.resolveActivity(context.packageManager) != null) {

        ContextCompat.startActivity(context, intent, null)
    } else {
        println("Developer Options not available on this device.")
    }
}

fun openAboutPhone(context: Context) {
    val intent = Intent(Settings.ACTION_DEVICE_INFO_SETTINGS)
    if (intent.resolveActivity(context.packageManager) != null) {
        ContextCompat.startActivity(context, intent, null)
    } else {
        println("tryToOpenAboutPhone intent.resolveActivity(context.packageManager) == null ")
    }
}
