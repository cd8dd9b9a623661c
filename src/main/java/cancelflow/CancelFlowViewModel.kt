package cancelflow

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import app.base.BaseViewModel
import kotlinx.coroutines.launch
import products.ProductGateway

/**
 * The reasons step of the cancel flow: one reason is picked before the user goes on; the
 * limited-time discount is offered while the catalogue holds a plan for its screen.
 */
class CancelFlowViewModel(private val productGateway: ProductGateway) : BaseViewModel() {

    private val selectedReason = mutableStateOf<CancelReason?>(null)
    val selectedReasonState: State<CancelReason?> = selectedReason
    val continueEnabledState: State<Boolean> = derivedStateOf { selectedReason.value != null }

    private val discountAvailable = mutableStateOf(false)

    init {
        viewModelScope.launch {
            productGateway.getProducts().collect { products ->
                discountAvailable.value = products.any { product ->
                    product.screens?.any { it.screen == LTO_SCREEN } == true
                }
            }
        }
    }

    fun isDiscountAvailable(): Boolean = discountAvailable.value

    fun selectReason(reason: CancelReason) {
        selectedReason.value = reason
    }

    fun trackCloseClicked(placement: String) {
        themeRepository.authService.logEventWithValues("Cancel flow closed", mapOf("placement" to placement), amplitudes)
    }

    fun trackClaimDiscountClicked() {
        themeRepository.authService.logEventWithValues("Cancel surway claim discount clicked", emptyMap<String, Any>(), amplitudes)
    }

    fun trackReasonClicked(reason: String) {
        themeRepository.authService.logEventWithValues("Cancel surway reason clicked", mapOf("reason" to reason), amplitudes)
    }

    private companion object {
        /** The screen of the cancel flow's limited-time offer (LtoOfferViewModel). */
        const val LTO_SCREEN = "NewLTO"
    }
}
