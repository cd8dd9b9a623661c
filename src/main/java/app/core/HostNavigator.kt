package app.core

import androidx.fragment.app.Fragment

/** What a TV screen asks of the screen that hosts it (the TV menu, `com.main.tv.main.MainFragment`). */
interface HostNavigator {
    fun openLocations(placement: String)
    fun openPurchase(placement: String)
    fun onConnecting()
    fun openProtocol()
    fun openAlreTia()
    fun openLanguage()
    /** The TV has no auto-connect screen in the tree (README, "TV"): the row opens nothing. */
    fun openAutoConnect() {}
    /** A page's link to the purchase, named by where it is opened from. */
    fun navigateTo(placement: String) = openPurchase(placement)
    fun navigateBack(fragment: Fragment)
    fun close(fragment: Fragment) = navigateBack(fragment)
    /** Closes the open screens: the TV goes back to its VPN home. */
    fun close()
    fun closeAll() = close()
}
