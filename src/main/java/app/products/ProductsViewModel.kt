/*
 * Supplies the products screen with each product's status and records clicks on it. Antivirus scan
 * state is shared eagerly with a debounce. Breach alerts and the subscription come as StateFlows
 * that start at null, and the basic-plan flag is a Compose State.
 */
package app.products

import analytics.AnalyticsProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import antivirus.AntivirusGateway
import app.base.BaseViewModel
import breach.BreachAlertGateway
import cloaking.CloakingGateway
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import basesubscription.BaseSubscriptionGateway

class ProductsViewModel(
    private val quaneTroGateway: BreachAlertGateway,
    private val cloakingGateway: CloakingGateway,
    private val baseSubscriptionGateway: BaseSubscriptionGateway,
    private val antivirusGateway: AntivirusGateway,
) : BaseViewModel() {
    private val basicPlanState = mutableStateOf(false)

    /**
     * Upstream collection runs on IO. A state followed by another within 300 ms is dropped, and
     * the value stays null until the first emission.
     */
    val antivirusStatus = antivirusGateway.observeScanState()
        .flowOn(Dispatchers.IO)
        .debounce(300)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    init {
        viewModelScope.launch(scopeContext + Dispatchers.IO) {
            // The basic plan is recognised by its product ids
            val plan = cloakingGateway.observeProductId().first()
            basicPlanState.value = plan == "vee_pro_basic_test1" || plan == "vee_pro_basic_test2"
        }
    }

    /**
     * Each call wraps the gateway flow in a new StateFlow held in viewModelScope, so a caller
     * should keep one result rather than call again.
     */
    fun observeBreachAlerts() = quaneTroGateway.observeAlerts()
        .stateIn(viewModelScope, SharingStarted.Lazily, null)

    fun observeSubscription() = baseSubscriptionGateway.observeSubscription()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun observeBasicPlan(): State<Boolean> = basicPlanState

    fun trackProductClick(product: ProductType) {
        // The when has no else, so a new ProductType value will not compile until it gets an event
        // name here.
        val event = when (product) {
            ProductType.BREACH -> "Products screen breach alert clicked"
            ProductType.ANTIVIRUS -> "Products screen antivirus clicked"
            ProductType.GPS -> "Products screen location changer clicked"
            ProductType.CHAT -> "Products screen ai chat  clicked"
        }

        themeRepository.analytics().logEvent(event, AnalyticsProvider.AMPLITUDE)
    }

    fun enableBreachAlerts() {
        viewModelScope.launch(scopeContext + Dispatchers.IO) {
            quaneTroGateway.setEnabled(true)
        }
    }
}
