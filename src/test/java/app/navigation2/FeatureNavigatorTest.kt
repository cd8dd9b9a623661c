/*
 * Drives FeatureNavigatorImpl against a real NavHostController with a two-destination graph, and
 * uses Robolectric's paused main looper to decide when queued commands run. A command issued
 * before handleCommands is collecting is kept and applied once collection starts. A true
 * canNavigate() is followed, after the looper runs, by a return to Home, and a second call at once
 * is refused. Only after 800 ms of looper time and a further navigate does it answer true again.
 */
package app.navigation2

import android.app.Application
import android.os.Looper
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@Serializable
internal object Home

@Serializable
internal data class Details(val id: String)

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeatureNavigatorTest {

    /**
     * The ComposeNavigator must be registered before the graph is set, because composable
     * destinations need it.
     */
    private fun navController() = NavHostController(ApplicationProvider.getApplicationContext()).apply {
        navigatorProvider.addNavigator(ComposeNavigator())
        graph = createGraph(startDestination = Home) {
            composable<Home> { }
            composable<Details> { }
        }
    }

    /**
     * Runs the main-looper tasks that fall due within millis of virtual time; 0 runs only what is
     * already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun commandsWaitForTheCollectorAndBackWaitsOutTheBusyTime() {
        val navigator = FeatureNavigatorImpl()
        val navController = navController()
        // Nobody collects yet: the command waits for the collector.
        assertTrue(navigator.navigate(Details("a")))

        val scope = CoroutineScope(Dispatchers.Main)
        // Dispatchers.Main runs on Robolectric's paused main looper, so the collector does nothing
        // until idle() is called.
        scope.launch { navigator.handleCommands(navController) }
        idle()
        assertTrue(navController.currentDestination!!.hasRoute<Details>())

        assertTrue(navigator.canNavigate())
        idle()
        assertTrue(navController.currentDestination!!.hasRoute<Home>())
        // Back again at once is refused until 800 ms have passed.
        assertFalse(navigator.canNavigate())
        // Advancing the clock by the full 800 ms ends the refusal window before the next command
        // is sent.
        idle(800)
        navigator.navigate(Details("b"))
        idle()
        assertTrue(navigator.canNavigate())
        // Cancelling the scope stops the collector so that it does not outlive the test.
        scope.cancel()
    }
}
