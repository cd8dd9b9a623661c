package app.navigation2

import androidx.navigation.NavOptionsBuilder

/**
 * Represents a set of navigation commands that define actions to be performed
 * in navigation operations. These commands are used to encapsulate different
 * navigation actions that can modify navigation states.
 *
 * Commands:
 * @see Navigate Navigates to a specified destination with additional navigation options.
 * @see PopBack Navigates to the previous destination in the back stack.
 * @see MoveToBack Moves the app to the background if the navigation controller cannot navigate back.
 */
sealed class NavigationCommand {
	/**
	 * Represents a navigation command that encapsulates a destination and navigation options.
	 *
	 * @property value The destination of the navigation.
	 * @property builder A lambda function to configure the navigation options.
	 */
	class Navigate(
		val value: Any?,
		val builder: NavOptionsBuilder.() -> Unit
	) : NavigationCommand()

	/**
	 * Represents a navigation command to go back to the previous destination in the back stack.
	 *
	 * Used as part of the [NavigationCommand] sealed class to represent actions within
	 * the navigation system.
	 */
	object PopBack : NavigationCommand()

	/**
	 * Represents a navigation command to move the app to the background.
	 *
	 * This command moves the task to the background, as opposed to closing it.
	 * It applies only if the navigation controller cannot navigate back itself.
	 *
	 * Used as part of the `NavigationCommand` sealed class to represent actions within the navigation system.
	 */
	object MoveToBack : NavigationCommand()
}
