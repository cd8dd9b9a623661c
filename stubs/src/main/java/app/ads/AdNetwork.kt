package app.ads

import android.app.Activity

/**
 * Stand-in for the ad service (its SDK and ad network are not rebuilt here): it starts, loads no
 * ads and so has none ready; an ad asked for fails at once.
 */
class AdNetwork : AdProvider {
    override fun isAvailable(): Boolean = false

    override fun show(activity: Activity, adListener: AdListener) {
        adListener.onAdRequested()
        adListener.onAdFailed("no ad network")
    }

    override fun initialize() {}

    override fun preload(activity: Activity) {}
}
