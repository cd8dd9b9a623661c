package app.autoconnect

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import com.ralvidor.connect.MainActivity
import com.ralvidor.connect.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.AppStartTest
import testing.appKoin
import testing.deviceOnline
import testing.startActivity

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
        deviceOnline(app, server)
        appKoin()
        startActivity(MainActivity::class.java)
        tap(text(R.string.introSecondAction))
        tap(text(R.string.paywall_blur_button))
        tap(text(R.string.bottom_bar_settings))
        tap(text(R.string.sign_up))
        compose.onNode(hasSetTextAction().and(hasText(text(R.string.sign_up_email_label)))).performTextInput("kim@example.com")
        compose.onNode(hasSetTextAction().and(hasText(text(R.string.sign_up_password_label)))).performTextInput("secret-pass")
        tap(text(R.string.create_account))
        // Before any pick, the VPN settings' auto-connect screen: the default settings' location (the backend replacement's Amsterdam).
        tap(text(R.string.bottom_bar_settings))
        // The VPN plate, by its caption (the bottom bar's tab is "VPN" too).
        tap(text(R.string.vpn_settings_description))
        tap(text(R.string.auto_connect))
        shows("Netherlands > Amsterdam")
        assertTrue(compose.onAllNodes(hasText("Amsterdam > Amsterdam", substring = true)).fetchSemanticsNodes().isEmpty())
    }
}
