package app.debug

import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.catalog.GoogleBillingApi
import app.debugpanel.DebugPanelGateway
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DebugPanelViewModel(
    private val googleBillingApi: GoogleBillingApi,
    private val debugPanelGateway: DebugPanelGateway,
) : BaseViewModel() {

    /**
     * Each flag reads false until the gateway's first emission, and collection stops when
     * viewModelScope is cleared.
     */
    val debugFlagA: StateFlow<Boolean> = debugPanelGateway.observeFlagA().stateIn(this.viewModelScope,
        SharingStarted.d(), false
    )
    val debugFlagB: StateFlow<Boolean> = debugPanelGateway.observeFlagB().stateIn(this.viewModelScope,
        SharingStarted.d(), false
    )
    val debugFlagC: StateFlow<Boolean> = debugPanelGateway.observeFlagC().stateIn(this.viewModelScope,
        SharingStarted.d(), false
    )

    /**
     * The write runs in viewModelScope. It is cancelled if the ViewModel is cleared before it
     * finishes.
     */
    fun setFlagOne(value: Boolean) {
        viewModelScope.launch { debugPanelGateway.setFlagOne(value) }
    }

    fun setFlagTwo(value: Boolean) {
        viewModelScope.launch { debugPanelGateway.setFlagTwo(value)
        }
    }

    fun setFlagThree(value: Boolean) {
        viewModelScope.launch { debugPanelGateway.setFlagThree(value) }
    }

    /**
     * Runs synchronously on the caller's thread, unlike the flag setters.
     */
    fun resetBilling() {
        googleBillingApi.billingClient().reset()
    }
}
