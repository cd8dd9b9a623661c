package app.ads

/** Told of an ad's life: requested, shown, clicked, or failed with the reason. */
interface AdListener {
    fun onAdRequested()

    fun onAdShown()

    fun onAdClicked()

    fun onAdFailed(error: String)
}
