package app.navigation2

import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Implements the FeatureNavigator interface to provide navigation functionalities
 * within the application.
 *
 * Holds the navigation controller and sends navigation commands through a channel.
 * After a navigating back or moving to the background, the navigator stays busy for
 * a short time, which is reset by a coroutine.
 */
class FeatureNavigatorImpl : FeatureNavigator {

	/**
	 * Represents the current navigation controller.
	 *
	 * This variable is nullable and can be set using the `setNavController` method.
	 */
	override var navController: NavController? = null
		/**
		 * Only setNavController writes this, which keeps it equal to the value in stateFlow.
		 */
		private set

	/**
	 * Indicates whether the navigator is currently busy.
	 *
	 * While it is `true`, `canNavigate` returns `false` and `showLoading` does nothing.
	 * It is set to `true` when the back or background command is sent and reset to
	 * `false` after a short delay.
	 */
	private var busy: Boolean = false

	/**
	 * Channel used for emitting navigation commands.
	 */
	private val events: Channel<NavigationCommand> = Channel(Channel.UNLIMITED)

	/**
	 * Represents a flow of the navigation commands sent through [events].
	 *
	 * It emits [NavigationCommand] objects that represent
	 * different navigation operations.
	 */
	override val eventFlow: Flow<NavigationCommand> = events.receiveAsFlow()

	/**
	 * A coroutine scope used to reset the busy state after a delay.
	 */
	private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

	/**
	 * Holds the current navigation controller, or null if no controller has been set.
	 *
	 * Updates when the navigation controller is set.
	 */
	override val stateFlow: MutableStateFlow<NavController?> = MutableStateFlow(null)

	/**
	 * Sends the command to navigate back, unless the navigator is busy.
	 *
	 * The navigator is then marked busy for a short time.
	 *
	 * @return `true` if the command was sent, `false` otherwise.
	 */
	override fun canNavigate(): Boolean {
		// Prüft, ob der Navigator aktuell beschäftigt ist
		if (busy) return false

		// Der Befehl zum Zurücknavigieren wird gesendet
		val sent = events.trySend(NavigationCommand.PopBack).isSuccess
		// Set whether or not the send succeeded, so a failed send still blocks further back
		// commands for the delay.
		busy = true

		// Der Navigator wird nach kurzer Zeit als nicht mehr beschäftigt markiert
		scope.launch {
			// Until delay(800) returns, canNavigate returns false and showLoading returns at once.
			delay(800)
			busy = false
		}

		return sent
	}


	/**
	 * Sets the navigation controller that will be used for managing navigation actions.
	 *
	 * @param navController The navigation controller instance to be set. It is also published through [stateFlow].
	 */
	override fun setNavController(navController: NavController?) {
		// Assigned before publishing, so a stateFlow collector that reads navController sees the
		// new value.
		this.navController = navController
		stateFlow.value = navController
	}

	/**
	 * Sends the command to move the app to the background, unless the navigator is busy.
	 *
	 * The navigator is marked busy for a short time, and the command is sent within the
	 * navigator's coroutine scope.
	 */
	override fun showLoading() {
		// busy is checked and set on the caller before launching, as canNavigate does.
		if (busy) return
		busy = true

		scope.launch {
			events.trySend(NavigationCommand.MoveToBack)
			// busy stays set even if the send fails; no result reaches the caller.
			delay(800)
			busy = false
		}
	}

	/**
	 * Sends a command to navigate to the specified destination.
	 *
	 * @param value The destination to navigate to.
	 * @param builder A lambda function used to configure the navigation options.
	 * @return Returns true if the navigation command was successfully emitted; false otherwise.
	 */
	override fun navigate(value: Any?, builder: NavOptionsBuilder.() -> Unit) =
		events.trySend(NavigationCommand.Navigate(value, builder)).isSuccess
}
