/*
 * Checks that the holder graph of bottomNavigationModule can be reached both by a typed route that
 * names a tab and by bare deep links. The test starts Koin with that module alone, then builds a
 * NavHostController with a Compose navigator. It registers the holder's graph beside a Splash
 * start destination before navigating. tearDown stops Koin so the next test can start it again.
 */
package bottomnav

import testing.stopAppKoin
import android.app.Application
import android.net.Uri
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.navigation.toRoute
import androidx.test.core.app.ApplicationProvider
import app.navigation2.registerGraph
import feature.BottomBarHolderApi
import kotlinx.serialization.Serializable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A graph needs a start destination; this empty one keeps the holder off the start, so it is
 * reached only by the navigate calls.
 */
@Serializable
internal object Splash

/** The root graph's bottom bar holder: its route per tab and the deep links that open it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BottomNavigationTest {
    @After
    fun tearDown() {
        stopAppKoin()
    }

    @Test
    fun theHolderOpensOnTheAskedTabByRouteAndByDeepLink() {
        val holderApi = startKoin { modules(bottomNavigationModule) }.koin.get<BottomBarHolderApi>()
        // A plain NavHostController has no Compose navigator, and composable destinations need one
        // added before the graph is set.
        val navController = NavHostController(ApplicationProvider.getApplicationContext()).apply {
            navigatorProvider.addNavigator(ComposeNavigator())
        }
        navController.graph = navController.createGraph(startDestination = Splash) {
            composable<Splash> { }
            registerGraph(holderApi, navController)
        }
        // createBottomBar("settings") gives the holder's typed route, with openTab carried as an
        // argument.
        navController.navigate(holderApi.createBottomBar("settings").route())
        assertEquals("settings", navController.currentBackStackEntry!!.toRoute<BottomNavigationApiImpl.Holder>().openTab)

        // The shortcut, the quick-settings tile and the notifications open the bare links.
        for (link in listOf("deeplink://mainscreen", "deeplink://antivirus-status", "deeplink://mock-location")) {
            navController.navigate(Uri.parse(link))
            // startsWith is used because a typed route's string carries its argument pattern after
            // the class name.
            assertTrue(navController.currentDestination!!.route!!.startsWith("com.renbelio.BottomNavigationApiImpl.Holder"))
            // Opened by a bare link, the holder gets an empty openTab.
            assertEquals("", navController.currentBackStackEntry!!.toRoute<BottomNavigationApiImpl.Holder>().openTab)
        }
    }
}
