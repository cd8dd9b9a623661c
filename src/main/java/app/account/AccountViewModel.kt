package app.account

import analytics.AnalyticsProvider
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.error.AutoConnectRequest
import app.error.onSuccessOrFailure
import app.subscription2.SubscriptionGateway
import app.task.AuthRepository
import app.user2.UserGateway
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import org.koin.core.component.KoinComponent

class AccountViewModel(
    private val subscriptionGateway: SubscriptionGateway,
    private val userGateway: UserGateway,
    private val signOutUserInteractor: AuthRepository<AutoConnectRequest>
) : BaseViewModel(), KoinComponent {

    // Emits once the user has been signed out successfully.
    private val events = Channel<Unit>(Channel.CONFLATED)
    /**
     * Collected again at each start of the account page's view (repeatOnLifecycle), one collector at
     * a time; each event goes to one of them.
     */
    val sharedEvents: Flow<Unit> = events.receiveAsFlow()

    /**
     * Each read of this getter starts a new eagerly shared collection that lives as long as
     * viewModelScope and starts at null.
     */
    val subscriptionState
        get() =
            subscriptionGateway
                .subscriptionAccountFlow()
                .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val userState =
        userGateway
            .user
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun signOut() {
        // Logged before the request, so failed sign-outs are tracked too.
        trackLogOut()
        viewModelScope.launch {
            withContext(Dispatchers.Main) { showProgress() }
            // Keeps the progress visible for at least 400 ms before the request starts.
            delay(400L)
            val result =
                signOutUserInteractor.execute(AutoConnectRequest()).await()
            // trySend on this conflated channel keeps the event until a collector receives it,
            // even when no collector is waiting.
            result.onSuccessOrFailure(success = {
                events.trySend(Unit)
                hideProgress()
            }, failure = { hideProgress() })
        }
    }

    fun trackAccountScreenShown() =
        themeRepository.authService.logEvent("my_account_screen_shown", arrayOf(AnalyticsProvider.KINESIS))

    private fun trackLogOut() {
        themeRepository.authService.logEvent("Log out clicked", arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.authService.logEvent("log_out_clicked", arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackPlanClicked() {
        themeRepository.authService.logEvent("Pick your plan clicked", arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.authService.logEvent("vpn_subscription_clicked", arrayOf(AnalyticsProvider.KINESIS))
    }
}
