package app.autoconnect

import androidx.compose.ui.test.hasText
import com.ralvidor.connect.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.AppStartTest

/**
 * From the program's start, a user who signs up in the settings: before any pick, the auto-connect
 * screen names the location that the server's default settings selected by its country and its city,
 * not by its city twice.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AutoConnectFromTheStartTest : AppStartTest() {
    @Test
    fun theAutoConnectScreenNamesTheDefaultLocationByCountryAndCity() {
        signUpInTheSettings()
        // Before any pick, the VPN settings' auto-connect screen: the default settings' location (the backend replacement's Amsterdam).
        tap(text(R.string.bottom_bar_settings))
        // The VPN plate, by its caption (the bottom bar's tab is "VPN" too).
        tap(text(R.string.vpn_settings_description))
        tap(text(R.string.auto_connect))
        shows("Netherlands > Amsterdam")
        assertTrue(compose.onAllNodes(hasText("Amsterdam > Amsterdam", substring = true)).fetchSemanticsNodes().isEmpty())
    }
}
