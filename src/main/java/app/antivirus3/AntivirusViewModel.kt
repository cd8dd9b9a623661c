/*
 * Holds the antivirus screen's state: a settable start route, plus three gateway flows turned into
 * hot flows in viewModelScope so they outlive recompositions. The UI reads all four and calls
 * setState and runScan.
 */
package app.antivirus3

import androidx.lifecycle.viewModelScope
import antivirus.AntivirusGateway
import app.base.BaseViewModel
import cloaking.CloakingGateway
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import basesubscription.BaseSubscriptionGateway

internal class AntivirusViewModel(
    private val antivirusGateway: AntivirusGateway,
    private val baseSubscriptionGateway: BaseSubscriptionGateway,
    private val cloakingGateway: CloakingGateway,
): BaseViewModel() {

    private val mutableState = MutableStateFlow<Any?>(null)
    val state: StateFlow<Any?> = mutableState

    /**
     * Started eagerly with replay 1, so a collector that subscribes later still receives the
     * latest destination.
     */
    val scanState = antivirusGateway.observeAntivirusDestination().shareIn(scope = viewModelScope, started = SharingStarted.Eagerly, replay = 1)
    val subscriptionState = baseSubscriptionGateway.observeSubscription().stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = null)
    /**
     * Started lazily: stays null until the first collector subscribes and the gateway emits.
     */
    val cloakingState = cloakingGateway.observeProductId().stateIn(scope = viewModelScope, started = SharingStarted.Lazily, initialValue = null)

    fun setState(value: Any?) {
        mutableState.value = value
    }

    fun runScan() {
        // Runs in viewModelScope, so the call is cancelled if the ViewModel is cleared before it
        // returns.
        viewModelScope.launch { antivirusGateway.startScan(null) }
    }
}
