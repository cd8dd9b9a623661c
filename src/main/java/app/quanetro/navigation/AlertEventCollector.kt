/*
 * Hands navigation commands from a flow to the nav controller, but only once a start destination
 * has been chosen. An illegal-argument failure from a command is logged and shown as the view
 * model's generic error.
 */
package app.quanetro.navigation

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import app.base.BaseViewModel
import app.navigation2.NavigationCommand
import app.navigation2.handleState
import kotlinx.coroutines.flow.FlowCollector

internal class AlertEventCollector(private val navTarget: MutableState<Any?>, private val navController: NavHostController, private val viewModel: BaseViewModel, private val context: Context): FlowCollector<NavigationCommand> {
    override suspend fun emit(value: NavigationCommand) {
        // A command that arrives while navTarget is still null is dropped, not queued.
        if (navTarget.value != null) {
            try {
                value.handleState(navController)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                viewModel.showGenericError(context)
            }
        }
    }
}
