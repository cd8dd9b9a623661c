package app.navigation2

import android.app.Activity
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import kotlinx.coroutines.flow.Flow

/**
 * Interface representing a navigator for features that require navigation capabilities.
 *
 * This interface provides methods and properties to send navigation commands,
 * hold the navigation controller and observe navigation events.
 */
interface FeatureNavigator {

    /**
     * The currently set navigation controller.
     * It may be null if no navigation controller is set.
     */
    val navController: NavController?

    /**
     * A flow that holds the currently set navigation controller
     * for observing navigation controller changes.
     */
    val stateFlow: Flow<NavController?>

    /**
     * A flow that emits navigation commands.
     */
    val eventFlow: Flow<NavigationCommand>

    /**
     * Sets the navigation controller and publishes it through [stateFlow].
     *
     * @param navController The navigation controller to be set.
     */
    fun setNavController(navController: NavController?)

    /**
     * Sends the command to navigate back, unless the navigator is busy.
     *
     * @return `true` if the command was sent; `false` otherwise.
     */
    fun canNavigate(): Boolean

    /**
     * Sends the command to move the app to the background when the navigation
     * controller cannot navigate back, unless the navigator is busy.
     */
    fun showLoading()

    /**
     * Sends a command to navigate to the destination given by `value`.
     *
     * @param value The destination of the navigation.
     * @param builder A lambda that configures the navigation options.
     * @return `true` if the navigation command was successfully emitted; `false` otherwise.
     */
    fun navigate(value: Any?, builder: NavOptionsBuilder.() -> Unit = { launchSingleTop = true }): Boolean

    /**
     * Collects [eventFlow] and runs each command on the given navigation controller, with the
     * activity for commands that move the task. Returns only when the collecting coroutine ends.
     */
    suspend fun handleCommands(navController: NavController, activity: Activity? = null) {
        eventFlow.collect { command -> command.handleState(navController, activity) }
    }
}
