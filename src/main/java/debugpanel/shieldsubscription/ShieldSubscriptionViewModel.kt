/*
 * Exposes the debug panel gateway's shield tier and subscribed flag as StateFlows for the screen,
 * and writes the screen's changes back to the gateway inside coroutines.
 */
package debugpanel.shieldsubscription

import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import debugpanel.DebugPanelGateway

class ShieldSubscriptionViewModel(private val debugPanelGateway: DebugPanelGateway): BaseViewModel() {

    /**
     * Started eagerly in viewModelScope, so the gateway flow is collected from construction on; it
     * holds null until the first tier arrives.
     */
    val planState = debugPanelGateway.shieldTierFlow()
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            null
        )

    /**
     * Reads true before the gateway's first emission.
     */
    val shieldEnabledState = debugPanelGateway.shieldSubscribedFlow()
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            true
        )

    fun setShieldSubscribed(it: Boolean){
        // Launched in viewModelScope, so the write is cancelled if the view model is cleared
        // first; the exposed state changes only through the gateway flow, not here.
        viewModelScope.launch {
            debugPanelGateway.setShieldSubscribed(it)
        }
    }

    fun setShieldTier(it: Int){
        viewModelScope.launch {
            debugPanelGateway.setShieldTier(it)
        }
    }

}
