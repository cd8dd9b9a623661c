/*
 * Passes navigation commands collected from a flow to a NavHostController through handleState, but
 * only while a shared Compose state is non-null.
 */
package app.antivirus3

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import app.navigation2.NavigationCommand
import app.navigation2.handleState
import kotlinx.coroutines.flow.FlowCollector

internal class AntivirusStateCollector(
    private val state: State<Any?>,
    private val navController: NavHostController,
) : FlowCollector<NavigationCommand> {

    override suspend fun emit(value: NavigationCommand) {
        handleEvent(value)
    }

    suspend fun handleEvent(event: NavigationCommand) {
        // Commands that arrive while state is null are dropped, not queued, because
        // AntivirusHolder composes no NavHost until this state is set.
        if (state.value != null) {
            event.handleState(navController)
        }
    }
}
