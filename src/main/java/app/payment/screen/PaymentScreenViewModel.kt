/*
 * Abstract base view model for payment screens. It holds the plan prices, the payment result and a
 * pending tariff, and it sends verification requests whose outcome becomes a Success or Failure in
 * paymentState. Subclasses fill prices through mutableScreenState and call submitPaymentResult or
 * submitPaymentRequest, and startPaymentFlow drives submitPaymentResult from the current session.
 * The failed-payment dialog and trySendEvent push strings or null into a replayed events flow,
 * which the UI reads through getEvents.
 */
package app.payment.screen

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsProvider
import app.support.ZendeskProvider
import app.base.BaseViewModel
import app.catalog.BillingManager
import cloaking.CloakingGateway
import app.config.ConfigProvider
import app.dialog.DialogState
import app.dialog.DialogType
import app.error.ApiError
import app.error.AuthFailure
import app.error.onSuccessOrFailure
import app.json.toJson2
import app.region.RegionProvider
import app.session.SessionManager
import app.subscription2.SubscriptionGateway
import app.subscription2.SubscriptionStatusUseCase
import app.subscription.usecase.SubscriptionStatusUseCase as SubscriptionsLoadUseCase
import app.subscription2.VerifyPurchaseUseCase
import app.subscription2.VerifyPurchaseUseCase.VerifyPurchaseRequest
import app.task.AuthRequest
import app.user2.UserGateway
import billing.PriceProductsData
import auth2.RefreshResult
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.core.component.inject

abstract class PaymentScreenViewModel(
    protected val screenName: String,
) : BaseViewModel() {

    protected val sessionManager: SessionManager by inject()

    protected val paymentRepository: SubscriptionStatusUseCase by inject()

    protected val requestSender: AuthRequest by inject()

    protected val subscriptionGateway: SubscriptionGateway by inject()

    protected val requestHandler: VerifyPurchaseUseCase by inject()

    val userProvider: UserGateway by inject()

    protected val featureFlags: CloakingGateway by inject()

    protected val regionProvider: RegionProvider by inject()

    protected val configProvider: ConfigProvider by inject()

    private val supportChat: ZendeskProvider by inject()

    /** Opens the support chat. */
    fun contactSupport(activity: Activity) = supportChat.open(activity)

    protected val billingClient: BillingManager by inject()

    private val subscriptionsLoader: SubscriptionsLoadUseCase by inject()

    /**
     * Starts as Loading and is overwritten by the four result handlers further down.
     */
    private val paymentState = mutableStateOf<RefreshResult>(RefreshResult.Loading)

    /**
     * The prices of the screen's plans by product id; stays null until a subclass sets it through
     * mutableScreenState.
     */
    private val screenStateFlow = MutableStateFlow<Map<String, PriceProductsData>?>(null)

    /**
     * Because overflow drops the oldest value instead of suspending, tryEmit cannot fail. The
     * single replay slot hands the latest event, which may be null, to each new collector.
     */
    private val events = MutableSharedFlow<String?>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Nothing in this class writes it. Others set it through the MutableState that
     * getPendingTariff returns.
     */
    private val pendingTariff: MutableState<Any?> = mutableStateOf(null)

    fun getEvents(): SharedFlow<String?> {
        return events
    }

    fun getSessionId(): String? {
        return sessionManager.getSession().getId()
    }

    fun getSessionName(): String? {
        return sessionManager.getSession().getName()
    }

    val screenState: StateFlow<Map<String, PriceProductsData>?>
        get() = screenStateFlow

    fun getPaymentState(): State<RefreshResult> {
        return paymentState
    }

    /**
     * Each call builds a new state holding a snapshot of the current details. Later session
     * changes are not reflected in it.
     */
    fun getSessionFlow(): State<Any?> {
        return mutableStateOf(sessionManager.getSession().getDetails())
    }

    /**
     * Only starts the billing service connection. The activity is not used here.
     */
    fun launchBilling(activity: Activity) {
        billingClient.getService().startConnection()
    }

    /** Refreshes the subscription status: the subscriptions loaded again from the server, slots kept. */
    protected open fun refreshSubscription() {
        viewModelScope.launch {
            subscriptionsLoader.execute(SubscriptionsLoadUseCase.Request(updateSlots = false, forceUpdate = true)).await()
        }
    }

    /**
     * This runs during base-class construction, so an override of onScreenCreated runs before the
     * subclass's own property initializers.
     */
    init {
        onScreenCreated(screenName)
    }

    protected open fun onScreenCreated(screen: String) {}

    protected open fun onScreenAppeared() {}

    protected val mutableScreenState: MutableStateFlow<Map<String, PriceProductsData>?>
        get() = screenStateFlow

    protected fun getMutablePaymentState(): MutableState<RefreshResult> {
        return paymentState
    }

    protected fun showFailedPaymentBanner(failingReason: String) {
        // The dialog is skipped when the reason is empty or exactly "User canceled". A reason such
        // as "Item unavailable" shows the dialog and logs the banner event.
        if (failingReason != "User canceled" && failingReason.isNotEmpty()) {
            trackFailedBannerShown()
            showDialog(
                DialogState(
                    show = true,
                    dialogType = DialogType.FAILED_PAYMENT,
                    actionsMap = mapOf(
                        "close" to { dismissDialog() },
                        "contact us" to { events.tryEmit("contact us"); dismissDialog() },
                        "try again" to {
                            // The dialog is dismissed and the retry logged before "try again" is
                            // emitted, so a collector that restarts payment sees no open dialog.
                            dismissDialog()
                            trackRetryClicked()
                            events.tryEmit("try again")
                        }
                    )
                )
            )
        }
    }

    protected open fun onScreenResolved(screen: String = this.screenName) {}

    protected suspend fun submitPaymentResult(userId: String, paymentMethod: String) {
        // On success the result goes to fetchEmailOnSuccess. A failure's error list goes to
        // applyFirstStatusMessage.
        val result = requestSender(AuthRequest.Request(paymentMethod, userId)).await()
        result.onSuccessOrFailure(::fetchEmailOnSuccess, ::applyFirstStatusMessage)
    }

    protected suspend fun submitPaymentRequest(userId: String, paymentMethod: String) {
        // Adds the region code and the radio-music flag to the request. Success sets Success(""),
        // and failure keeps only the first error.
        val request = requestHandler(
            VerifyPurchaseRequest(
                paymentMethod,
                userId,
                regionProvider.getRegionCode(),
                configProvider.isActiveRadioMusic()
            )
        ).await()
        request.onSuccessOrFailure(::clearStateOnSuccess, ::applyFirstTariffName)
    }

    fun trySendEvent(): Boolean {
        // Emitting null replaces the replayed value, so a later collector no longer receives the
        // previous "contact us" or "try again".
        return this.events.tryEmit(null)
    }

    // Shows progress, waits briefly, then submits the payment for the current session.
    fun startPaymentFlow() {
        // Only the name is checked. The id is then read with !!, so a session with a name must
        // also have an id.
        if (getSessionName() != null) {
            viewModelScope.launch {
                // Progress is switched on here, and nothing in this class switches it off again.
                progressMutableState.tryEmit(true)
                delay(1500)
                submitPaymentResult(getSessionId()!!, getSessionName()!!)
            }
        }
    }

    fun trackFailedBannerShown() {
        // Logs to Amplitude only. The same pattern is used by trackRetryClicked.
        themeRepository.authService.logEvent(
            "purchase failed banner shown",
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    private fun clearStateOnSuccess(it: AuthFailure) {
        paymentState.value = RefreshResult.Success("")
    }

    /**
     * An empty list yields Failure with error "". Otherwise the first error is serialized with
     * toJson2.
     */
    private fun applyFirstTariffName(it: List<ApiError>) {
        paymentState.value =
            RefreshResult.Failure(error = it.firstOrNull()?.toJson2() ?: "")
    }

    fun trackRetryClicked() {
        themeRepository.authService.logEvent(
            "Retry button clicked",
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    /**
     * The state is set inside a coroutine, so it keeps its old value until the user flow emits. A
     * null user or email gives Success with userType "".
     */
    private fun fetchEmailOnSuccess(it: AuthFailure) {
        viewModelScope.launch {
            getMutablePaymentState().value =
                RefreshResult.Success(userType = userProvider.user.first()?.email ?: "")
        }
    }

    /**
     * Same mapping as applyFirstTariffName, used on the submitPaymentResult path.
     */
    private fun applyFirstStatusMessage(it: List<ApiError>) {
        paymentState.value = RefreshResult.Failure(error = it.firstOrNull()?.toJson2() ?: "")
    }


    /**
     * The live state is returned, not a copy, so writes by the caller change pendingTariff itself.
     */
    fun getPendingTariff(): MutableState<Any?> {
        return pendingTariff
    }
}
