package app.ads

import android.app.Activity

/** The ads the free plan shows: whether one is ready, and showing it over an activity. */
interface AdProvider {
    fun isAvailable(): Boolean

    fun show(activity: Activity, adListener: AdListener)

    /** Starts the ad service. */
    fun initialize()

    /** Fetches the next ad for [activity]. */
    fun preload(activity: Activity)
}
