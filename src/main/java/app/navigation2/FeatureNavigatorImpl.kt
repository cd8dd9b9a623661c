package app.navigation2

import j8.d0_2
import j8.n_2
import k50.b
import k50.c1_2
import k50.d
import k50.n0_2
import k50.o0_2
import m50.j_2
import m50.m_2
import n50.b0_2
import n50.g_2
import n50.r0_2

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
	override var navController: n_2? = null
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
	private val events: j_2<NavigationCommand> = m_2.b(0, null, null, 7, null)

	/**
	 * Represents a flow of the navigation commands sent through [events].
	 *
	 * It emits [NavigationCommand] objects that represent
	 * different navigation operations.
	 */
	override val eventFlow: g_2<NavigationCommand> = n50.i_2.J(events)

	/**
	 * A coroutine scope used to reset the busy state after a delay.
	 */
	private val scope: n0_2 = o0_2.a(c1_2.c())

	/**
	 * Holds the current navigation controller, or null if no controller has been set.
	 *
	 * Updates when the navigation controller is set.
	 */
	override val stateFlow: b0_2<n_2?> = r0_2.a(null)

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
		val i = m50.n_2.i(events.j(NavigationCommand.PopBack))
		// Set whether or not the send succeeded, so a failed send still blocks further back
		// commands for the delay.
		busy = true

		// Der Navigator wird nach kurzer Zeit als nicht mehr beschäftigt markiert
		scope.d {
			// Until b(800) returns, canNavigate returns false and showLoading returns at once.
			b(800)
			busy = false
		}

		return i
	}


	/**
	 * Sets the navigation controller that will be used for managing navigation actions.
	 *
	 * @param navController The navigation controller instance to be set. It is also published through [stateFlow].
	 */
	override fun setNavController(navController: n_2?) {
		// Assigned before publishing, so a stateFlow collector that reads navController sees the
		// new value.
		this.navController = navController
		stateFlow.value = navController
	}

	/**
	 * Sends the command to move the app to the background, unless the navigator is busy.
	 *
	 * The command is sent within the navigator's coroutine scope, which then marks the
	 * navigator as busy for a short time.
	 */
	override fun showLoading() {
		// Only this check runs on the caller; busy is set inside the launched block, whereas
		// canNavigate sets it before launching.
		if (busy) return

		scope.d {
			events.j(NavigationCommand.MoveToBack)
			// Set after the send and even if the send fails; no result reaches the caller.
			busy = true
			b(800)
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
	override fun navigate(value: Any?, builder: d0_2.() -> Unit) =
		m50.n_2.i(events.j(NavigationCommand.Navigate(value, builder)))
}
