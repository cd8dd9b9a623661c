/*
 * Takes the FavoritesGateway from the global Koin context that the Application started. It walks
 * one GPS point through add, read-back, activation and removal. tearDown stops that Koin context
 * after the test.
 */
package app.user

import androidx.test.core.app.ApplicationProvider
import app.gps.GpsPoint
import com.ralvidor.connect.VeepnApplication
import gateway.FavoritesGateway
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import testing.stopAppKoin

/** Under the Application's modules, a favourite saved through the gateway reads back, and the launch's setAllActivated activates it. */
@RunWith(RobolectricTestRunner::class)
class FavoritesGatewayTest {
    @After
    fun tearDown() = stopAppKoin()

    @Test
    fun aSavedFavoriteReadsBackAndIsActivated() = runBlocking {
        ApplicationProvider.getApplicationContext<VeepnApplication>()
        val gateway = GlobalContext.get().get<FavoritesGateway>()
        val point = GpsPoint(id = 7, name = "Home", latitude = 48.85, longitude = 2.35, isFavorite = true)
        gateway.addFavorite(point)
        assertEquals(listOf(point), gateway.observeFavorites().first())
        // A point saved as a favourite is not yet in the activated list.
        assertEquals(emptyList<GpsPoint>(), gateway.observeActivated().first())
        gateway.setAllActivated(true)
        // setAllActivated must return the same point with only activated changed, since equality
        // is checked against a copy.
        assertEquals(listOf(point.copy(activated = true)), gateway.observeActivated().first())
        gateway.removeFavorite(7)
        // Removal is by id, 7 as given to the point, and afterwards the count reads zero.
        assertEquals(0, gateway.observeCount().first())
    }
}
