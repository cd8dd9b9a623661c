package app.ads.admob

import android.app.Activity
import android.content.Context
import app.ads.AdListener
import app.ads.AdProvider
import app.device2.DeviceUtils
import app.perf.PerformanceMonitor

/**
 * Stand-in for the ad service (its SDK and ad network are not rebuilt here): it starts, loads no
 * ads and so has none ready; an ad asked for fails at once.
 */
class AdProviderAdMob(
    private val context: Context,
    private val performanceMonitor: PerformanceMonitor,
    private val deviceUtils: DeviceUtils,
) : AdProvider {
    override fun isAvailable(): Boolean = false

    override fun show(activity: Activity, adListener: AdListener) {
        adListener.onAdRequested()
        adListener.onAdFailed("no ad network")
    }

    override fun initialize() {}

    override fun preload(activity: Activity) {}
}
