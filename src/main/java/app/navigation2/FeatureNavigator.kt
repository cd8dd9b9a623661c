package app.navigation2

import j8.d0_2
import j8.n_2
import n50.g_2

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
    val navController: n_2?

    /**
     * A flow that holds the currently set navigation controller
     * for observing navigation controller changes.
     */
    val stateFlow: g_2<n_2?>

    /**
     * A flow that emits navigation commands.
     */
    val eventFlow: g_2<NavigationCommand>

    /**
     * Sets the navigation controller and publishes it through [stateFlow].
     *
     * @param navController The navigation controller to be set.
     */
    fun setNavController(navController: n_2?)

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
    fun navigate(value: Any?, builder: d0_2.() -> Unit = { h(true) }): Boolean
}
