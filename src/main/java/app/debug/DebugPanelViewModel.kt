/*
 * Backs the debug panel's toggles. Each toggle's StateFlow mirrors a DebugSettings flow, collected
 * eagerly in viewModelScope and reading false until the first value arrives. The change methods
 * write back in a coroutine and return at once, so a toggle's state moves only after the settings
 * flow emits the stored value.
 */
package app.debug

import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.catalog.BillingManager
import debugpanel.settings.DebugSettings
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DebugPanelViewModel(
    private val googleBillingApi: BillingManager,
    private val debugPanelGateway: DebugSettings,
) : BaseViewModel() {

    /**
     * Only the enabled field of the dev API setting is exposed, not the whole object.
     */
    val devApiState: StateFlow<Boolean> = debugPanelGateway.getIsDevApi().map { it.enabled }.stateIn(this.viewModelScope,
        SharingStarted.Eagerly, false
    )
    val performanceCollectingState: StateFlow<Boolean> = debugPanelGateway.getPerformanceCollecting().stateIn(this.viewModelScope,
        SharingStarted.Eagerly, false
    )
    val freemiumModeState: StateFlow<Boolean> = debugPanelGateway.getDebugPanelFreemiumMode().stateIn(this.viewModelScope,
        SharingStarted.Eagerly, false
    )
    /**
     * This toggle is backed by the always-mode setting; its setter is changeNpsShowingMode.
     */
    val npsShowingModeState: StateFlow<Boolean> = debugPanelGateway.getDebugPanelAlwaysMode().stateIn(this.viewModelScope,
        SharingStarted.Eagerly, false
    )

    /**
     * Nothing here waits for the write or reports a failure, so callers should read the result
     * from performanceCollectingState.
     */
    fun changePerformanceCollecting(value: Boolean) {
        viewModelScope.launch { debugPanelGateway.setPerformanceCollecting(value) }
    }

    fun changeFreemiumMode(value: Boolean) {
        viewModelScope.launch { debugPanelGateway.setDebugPanelFreemiumMode(value)
        }
    }

    fun changeNpsShowingMode(value: Boolean) {
        viewModelScope.launch { debugPanelGateway.setDebugPanelAlwaysMode(value) }
    }

    /**
     * The billing client's reset runs synchronously on the caller's thread, unlike the flag
     * setters; the panel's subscription and Shield overrides are written back in viewModelScope.
     */
    fun resetDebugState() {
        googleBillingApi.getService().reset()
        viewModelScope.launch { debugPanelGateway.resetSubscriptionOverrides() }
    }
}
