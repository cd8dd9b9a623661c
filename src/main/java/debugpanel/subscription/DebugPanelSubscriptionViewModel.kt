/*
 * Exposes the gateway's selected plan as a StateFlow and passes plan selections on to the gateway
 * inside viewModelScope.
 */
package debugpanel.subscription

import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import debugpanel.DebugPanelGateway

class DebugPanelSubscriptionViewModel(
    private val debugPanelGateway: DebugPanelGateway,
) : BaseViewModel() {
    /**
     * With Eagerly, collection starts when the view model is created and runs until viewModelScope
     * is cancelled. The value stays null until the gateway flow emits.
     */
    val state : StateFlow<Int?> = debugPanelGateway.observeSelectedPlan().stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * This returns at once and never writes state itself. The screen updates only when
     * observeSelectedPlan emits.
     */
    fun selectPlan(plan: Int) {
        viewModelScope.launch {
            debugPanelGateway.selectPlan(plan)
        }
    }

}
