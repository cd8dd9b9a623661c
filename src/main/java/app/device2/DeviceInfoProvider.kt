/*
 * Implements `DeviceUtils` by reading Android's `Build` constants, `Settings.Secure`, display
 * metrics and system services. Each value is read again on every call, and nothing is cached.
 */
package app.device2

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import windowsize.WindowSizeHelper

/** Reads the device's fields from Android: the udid is the ANDROID_ID of this app's signing key. */
class DeviceInfoProvider(private val context: Context) : DeviceUtils {
    /**
     * A null setting becomes "", so callers never get null.
     */
    @SuppressLint("HardwareIds")
    override fun udid(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * The same value as `udid()`.
     */
    override fun deviceId(): String = udid()

    /**
     * Manufacturer and model joined by one space; the default `email()` reuses this string.
     */
    override fun deviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    override fun deviceModel(): String = Build.MODEL

    override fun platform(): String = "android"

    override fun platformVersion(): String = Build.VERSION.RELEASE

    override fun getDeviceBrand(): String = Build.BRAND

    /**
     * Pixels from the resources' current display metrics, so they follow the context's
     * configuration.
     */
    override fun getScreenHeight(): Int = context.resources.displayMetrics.heightPixels

    override fun getScreenWidth(): Int = context.resources.displayMetrics.widthPixels

    /**
     * A new helper is built on every call.
     */
    override fun getScreenType(): ScreenType = WindowSizeHelper(context).windowSize()

    override fun isVpnConnected(): Boolean {
        // With no connectivity service, or no active network to give capabilities, this returns
        // false.
        val connectivity = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    /**
     * A missing `UiModeManager` yields null, which never equals the TV constant, so this returns
     * false.
     */
    override fun isTv(): Boolean =
        context.getSystemService(UiModeManager::class.java)?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

    /**
     * Below API 31 no grant is needed, so this returns true. On 31 and up, a missing
     * `AlarmManager` also gives true, because null `!= false`.
     */
    override fun canScheduleExactAlarms(): Boolean =
        Build.VERSION.SDK_INT < 31 || context.getSystemService(AlarmManager::class.java)?.canScheduleExactAlarms() != false
}
