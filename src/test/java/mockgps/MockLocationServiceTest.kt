/*
 * Tests ChangeGpsService by calling its start commands directly, then reading the GPS provider's
 * last known location back from the shadowed LocationManager. A start intent carries a GpsPoint
 * under "mock gps point", and a later one carries "shut down service" to stop it. Every test calls
 * appKoin first, and tearDown stops Koin after each test. Outcomes that arrive asynchronously are
 * awaited with until.
 */
package mockgps

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.gps.GpsPoint
import com.ralvidor.connect.VeepnApplication
import com.taldezo.mock_gps_impl.service.ChangeGpsService
import gateway.FavoritesGateway
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import testing.TestProviderShadow
import testing.appKoin
import testing.createService
import testing.destroyService
import testing.stopAppKoin

/** The mock-location service under the Application's modules: the device's GPS reports the point it is given, and its stop brings the real position back. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestProviderShadow::class])
class MockLocationServiceTest {
    private val context = ApplicationProvider.getApplicationContext<VeepnApplication>()
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @After
    fun tearDown() = stopAppKoin()

    /**
     * Polls done up to 200 times, idling the main looper and sleeping 20 ms between false results
     * (at most 200 × 20 ms = 4 s of sleep), then asserts done one last time, so a condition that
     * never holds fails the test.
     */
    private fun until(done: suspend () -> Boolean) = runBlocking {
        repeat(200) { if (!done()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }
        assertTrue(done())
    }

    /**
     * Null until some location has been reported for the GPS provider.
     */
    private fun reported() = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)

    @Test
    fun thePointGivenBecomesTheDevicesPositionUntilTheServiceStops() {
        appKoin()
        // The real position is reported before the service starts, so that after the stop the test
        // can tell it apart from the mock point.
        val real = Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.37; longitude = 4.89 }
        shadowOf(locationManager).simulateLocation(real)
        val store = GlobalContext.get().get<FavoritesGateway>()

        val paris = GpsPoint(name = "Paris", latitude = 48.8566, longitude = 2.3522)
        val service = createService(ChangeGpsService::class.java)
        // Start flags 0 and start id 1; the stop command below uses id 2.
        service.withIntent(Intent(context, ChangeGpsService::class.java).putExtra("mock gps point", paris)).startCommand(0, 1)
        until { reported()?.latitude == 48.8566 && reported()?.longitude == 2.3522 }
        // The stored point's activated flag follows the service: true while the point is pushed,
        // false after the stop.
        until { store.observePoint().first()?.activated == true }

        service.withIntent(Intent(context, ChangeGpsService::class.java).putExtra("shut down service", true)).startCommand(0, 2)
        until { reported()?.latitude == 52.37 }
        until { store.observePoint().first()?.activated == false }
    }

    @Test
    fun aServiceThatTheSystemStopsPushesThePointNoMore() {
        appKoin()
        val paris = GpsPoint(name = "Paris", latitude = 48.8566, longitude = 2.3522)
        val service = createService(ChangeGpsService::class.java)
        service.withIntent(Intent(context, ChangeGpsService::class.java).putExtra("mock gps point", paris)).startCommand(0, 1)
        until { reported()?.latitude == 48.8566 }

        // Destroys the service without a stop command, as the system would.
        destroyService(service)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.37; longitude = 4.89 })
        // Advances the looper clock by a second; if the destroyed service still pushed its point,
        // the latitude read below would be 48.8566 instead of 52.37.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(52.37, reported()!!.latitude, 0.0)
    }

    @Test
    fun theNotificationOfThePointAlertsForEachPointGiven() {
        appKoin()
        val service = createService(ChangeGpsService::class.java)
        service.withIntent(Intent(context, ChangeGpsService::class.java).putExtra("mock gps point", GpsPoint(name = "Paris", latitude = 48.8566, longitude = 2.3522))).startCommand(0, 1)
        // The flag test is 0 only when FLAG_ONLY_ALERT_ONCE is cleared, so each new point's
        // notification alerts again.
        assertEquals(0, shadowOf(service.get()).lastForegroundNotification.flags and Notification.FLAG_ONLY_ALERT_ONCE)
    }
}
