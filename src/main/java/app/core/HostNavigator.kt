package app.core

/** What a TV screen asks of the screen or activity that hosts it: the locations, the purchase, a connect under way. */
interface HostNavigator {
    fun openLocations(placement: String)
    fun openPurchase(placement: String)
    fun onConnecting()
}
