/*
 * Checks that refreshing slots through the bound OutOfSlotsViewModel empties the backend stub's
 * device map for the account. The test brings the device online and signs up. It then adds a
 * device entry directly on the server side, calls refreshSlots, and polls the main looper until
 * the stub's map is empty or the loop gives up.
 */
package app.vpn.ui

import testing.appKoin
import testing.deviceOnline
import testing.signUp
import testing.stopApp
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ralvidor.connect.VeepnApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.AccountRoutes
import stubs.backend.BackendServer

/** The TV main screen's out-of-slots view model, as the Application's modules bind it. */
@RunWith(RobolectricTestRunner::class)
class OutOfSlotsViewModelTest {
    /**
     * Port 0 lets the stub pick a free port; tearDown passes this same instance to stopApp.
     */
    private val server = BackendServer(0)

    @After
    fun tearDown() {
        stopApp(server)
    }

    @Test
    fun loggingTheOtherDevicesOutFreesTheirSlots() {
        // a signed-in account whose slot another device took
        deviceOnline(ApplicationProvider.getApplicationContext<VeepnApplication>(), server)
        appKoin(signUp(server, "slots@example.com"))
        val account = server.route(AccountRoutes::class.java).account("slots@example.com")!!
        // Writes a second device straight into the stub's map, and the final assertion expects
        // every entry gone, this one included.
        account.devices["other-device"] = "Other phone"

        GlobalContext.get().get<OutOfSlotsViewModel>().refreshSlots()
        // Each round idles the Robolectric main looper so work posted there runs, then checks the
        // map; 2400 rounds of 25 ms give the one-minute bound.
        for (i in 0 until 2400) { // up to a minute under load
            shadowOf(Looper.getMainLooper()).idle()
            if (account.devices.isEmpty()) break
            Thread.sleep(25)
        }
        // If the loop ran out first, this fails and shows the entries still left.
        assertEquals(emptyMap<String, String>(), account.devices)
    }
}
