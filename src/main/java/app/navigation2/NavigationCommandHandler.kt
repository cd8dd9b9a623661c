package app.navigation2

import android.app.Activity
import androidx.navigation.NavController

/**
 * This file contains the implementation of the function `handleState` used for navigation command handling.
 *
 * Handles the commands Navigate, PopBack, and MoveToBack.
 * This function executes synchronized navigation commands using the navigation controller and the Activity if provided.
 */
@Synchronized
fun NavigationCommand.handleState(
	navController: NavController,
	activity: Activity? = null
) {
	when (this) {
		is NavigationCommand.PopBack -> {
			navController.popBackStack()
		}

		is NavigationCommand.Navigate -> {
			// A null destination is dropped without navigating.
			value?.let {
				navController.navigate(it, builder)
			}
		}

		is NavigationCommand.MoveToBack -> {
			// Kann der NavController nicht zurück navigieren, wird die App in den Hintergrund verschoben
			if (!navController.navigateUp())
				// Runs only when navigateUp() returns false; with no activity the command does nothing.
				// true also moves a non-root activity's task.
				activity?.moveTaskToBack(true)

		}
	}
}
