package app.device2

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.os.PowerManager
import android.telephony.TelephonyManager

/** What the device tells the server about itself. */
interface DeviceUtils {
    fun udid(): String
    fun deviceId(): String
    fun deviceName(): String

    /** The device as the feedback e-mail names it (its name). */
    fun email(): String = deviceName()
    fun deviceModel(): String
    fun platform(): String
    fun platformVersion(): String

    /** The maker's brand (the events' device brand). */
    fun getDeviceBrand(): String

    /** The screen's height and width in pixels. */
    fun getScreenHeight(): Int
    fun getScreenWidth(): Int

    /** The size class of the screen's width. */
    fun getScreenType(): ScreenType

    /** Whether the device's traffic goes through a VPN now. */
    fun isVpnConnected(): Boolean

    /** Whether the app runs on a TV (the launch hands TVs to their own screens). */
    fun isTv(): Boolean

    /** Whether the system leaves the app out of battery optimisation (so the tunnel keeps running). */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)

    /** The mobile network operator's name; null on a device without telephony. */
    fun getCarrier(context: Context): String? =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName

    /** Whether the app may set exact alarms (the scheduled scan's). */
    fun canScheduleExactAlarms(): Boolean

    /** Opens the system's screen that lets the app set exact alarms. */
    fun requestExactAlarmPermission(context: Context) {
        if (Build.VERSION.SDK_INT >= 31) {
            context.startActivity(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** Opens the system's battery optimisation settings. */
    fun openBatterySettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
    }

    /** Whether the app may read the device's files (the antivirus scans them). */
    fun hasStoragePermission(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= 30) Environment.isExternalStorageManager()
        else context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    /** Applies what the device needs after the notification grant; nothing on these devices. */
    fun applySettings(context: Context) {}
}
