package app.navigation2

import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import kotlinx.coroutines.flow.Flow

/**
 * A ViewModel that delegates navigation responsibilities to a FeatureNavigator implementation.
 * This class implements the FeatureNavigator interface by forwarding every call
 * to the underlying navigator.
 *
 * @property navigator The underlying FeatureNavigator instance handling the navigation logic.
 */
class FeatureNavigatorViewModel(private val navigator: FeatureNavigator) :
	 ViewModel(), FeatureNavigator {

	/**
	 * Provides access to the currently set navigation controller.
	 *
	 * This value is backed by the underlying `navigator` and can be null if no navigation
	 * controller has been set.
	 */
	override val navController: NavController?
		get() = navigator.navController

	/**
	 * Represents a flow holding the current navigation controller.
	 *
	 * This property provides access to the flow of the underlying navigator,
	 * allowing observation of the current navigation controller instance or null
	 * if no controller has been set.
	 */
	override val stateFlow: Flow<NavController?>
		get() = navigator.stateFlow

	/**
	 * Provides a flow of navigation commands.
	 * This flow emits [NavigationCommand] objects such as navigating to a specific
	 * destination, popping the back stack, or moving the app to the background.
	 */
	override val eventFlow: Flow<NavigationCommand>
		get() = navigator.eventFlow

	/**
	 * Sends the command to navigate back through the underlying navigator.
	 *
	 * @return true if the command was sent, false otherwise.
	 */
	override fun canNavigate(): Boolean = navigator.canNavigate()

	/**
	 * Sets the navigation controller to be used for managing navigation operations.
	 *
	 * @param navController The navigation controller instance to be associated with this navigator.
	 */
	override fun setNavController(navController: NavController?) =
		navigator.setNavController(navController)

	/**
	 * Sends the command to move the app to the background through the underlying navigator.
	 */
	override fun showLoading() = navigator.showLoading()

	/**
	 * Sends a command to navigate to the specified destination through the underlying navigator.
	 *
	 * @param value The destination to navigate to.
	 * @param builder A lambda function to configure the navigation options.
	 * @return `true` if the navigation command was successfully emitted; `false` otherwise.
	 */
	override fun navigate(value: Any?, builder: NavOptionsBuilder.() -> Unit): Boolean =
		navigator.navigate(value, builder)
}
