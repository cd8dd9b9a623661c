package app.account

import analytics.AnalyticsProvider
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.error.AutoConnectRequest
import app.error.onSuccessOrFailure
import app.subscription2.SubscriptionGateway
import app.task.AuthRepository
import app.user2.UserGateway
import coroutine.request.RequestHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.stateIn
import org.koin.core.component.KoinComponent

class AccountViewModel(
    private val subscriptionGateway: SubscriptionGateway,
    private val userGateway: UserGateway,
    private val signOutUserInteractor: AuthRepository
) : BaseViewModel(), KoinComponent {

    // Emits once the user has been signed out successfully.
    private val events = Channel<Unit>()
    /**
     * consumeAsFlow allows only one collector; a second collection throws.
     */
    val sharedEvents: Flow<Unit> = events.consumeAsFlow()

    /**
     * Each read of this getter starts a new eagerly shared collection that lives as long as
     * viewModelScope and starts at null.
     */
    val subscriptionState
        get() =
            subscriptionGateway
                .subscriptionFlow()
                .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val userState
        get() =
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
                RequestHandler.enqueue(signOutUserInteractor, AutoConnectRequest()).await()
            // trySend on this rendezvous channel delivers only while a collector is waiting;
            // otherwise the event is dropped.
            result.onSuccessOrFailure(onSuccess = {
                events.trySend(Unit)
                hideProgress()
            }, onFailure = { hideProgress() })
        }
    }

    fun trackAccountScreenShown() =
        analytics.authService.log("my_account_screen_shown", AnalyticsProvider.KINESIS)

    private fun trackLogOut() {
        analytics.authService.log("Log out clicked", AnalyticsProvider.AMPLITUDE)
        analytics.authService.log("log_out_clicked", AnalyticsProvider.KINESIS)
    }

    fun trackPlanClicked() {
        analytics.authService.log("Pick your plan clicked", AnalyticsProvider.AMPLITUDE)
        analytics.authService.log("vpn_subscription_clicked", AnalyticsProvider.KINESIS)
    }
}
