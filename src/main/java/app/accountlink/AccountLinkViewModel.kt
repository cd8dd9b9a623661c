/*
 * Supplies a web view screen with the URL to load, the current language's country code, and the
 * loading and no-connection flags, all as state flows it can collect. openPath and openSupportPage
 * build URLs inside viewModelScope, optionally routing through an account-auth path that carries
 * the auth token, and write them to the same pending-link flow that emitLink sets directly.
 * setLoading drives the loading flag and the no-connection flag together, and dismissPanel clears
 * only the latter.
 */
package app.accountlink

import account.AuthTokenUseCase
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.config.isProduction
import app.error.AutoConnectRequest
import app.error.onSuccessOrFailure
import app.language.LanguageGateway
import app.task.AccountGateway
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import network.rest.BaseRestDispatcher
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

internal class AccountLinkViewModel(
    private val getAuthTokenInteractor: AuthTokenUseCase,
    private val authGateway: AccountGateway,
) : BaseViewModel(), KoinComponent {

    private val languageGateway: LanguageGateway by inject()
    private val accountService: BaseRestDispatcher by inject(qualifier = named("webDomain"))
    /**
     * Starts empty, so the screen sees "" until a URL is emitted; as a StateFlow, emitting the
     * same URL twice in a row does not notify collectors again.
     */
    private val pendingLink = MutableStateFlow("")
    // The web view screen's no-connection screen: shown while the device is offline, until dismissed.
    private val offlinePanel = MutableStateFlow(false)

    // Made once: the screen reads it on every composition.
    private val language = languageGateway.observeMapped()
        .map { it.countryCode }
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")

    fun observeConfig(): StateFlow<String> = language

    fun observeUrl(): StateFlow<String> = pendingLink

    /** The loading flag (the base's progress): the web view screen draws its loading logo while it is set. */
    fun observeLoading(): StateFlow<Boolean> = progressState

    fun observeVisible(): StateFlow<Boolean> = offlinePanel

    /** Set while the device is offline: the loading flag and the no-connection screen. */
    fun setLoading(loading: Boolean) {
        progressMutableState.value = loading
        offlinePanel.value = loading
    }

    fun dismissPanel() {
        offlinePanel.value = false
    }

    fun openPath(path: String, needsAuth: Boolean, hasBaseUrl: Boolean) {
        viewModelScope.launch {
            val base: String
            val target: String
            if (hasBaseUrl) {
                base = "https://account.app.example"
                // removePrefix leaves the path unchanged when it does not start with the base, so
                // base and target are then simply concatenated.
                target = path.removePrefix(base)
            } else {
                base = accountService.getCurrentDomain()
                target = path
            }
            if (!needsAuth) {
                pendingLink.tryEmit(base + target)
                return@launch
            }
            val bearer = loadAuthToken()
            val managed = bearer?.let { "$it/" }
            pendingLink.tryEmit(
                if (managed != null) {
                    // A target that is exactly "/account-auth/" gets the token appended directly
                    // instead of being nested as a route.
                    if (target == "/account-auth/") {
                        "$base$target$managed"
                    } else {
                        "$base/account-auth/$managed?route=$target"
                    }
                } else {
                    base + target
                },
            )
        }
    }

    fun openSupportPage(path: String) {
        viewModelScope.launch {
            // When isProduction returns false, the support host is opened with no token lookup.
            if (!isProduction("cheekyMonkey")) {
                pendingLink.tryEmit("https://support.app.example$path")
                return@launch
            }
            val bearer = loadAuthToken()
            val managed = bearer?.let { "$it/" }
            // Read once per call, after the token fetch completes.
            val domain = accountService.getCurrentDomain()
            pendingLink.tryEmit(
                if (managed != null) {
                    "$domain/account-auth/$managed?route=/support/"
                } else {
                    "$domain/support/"
                },
            )
        }
    }

    fun emitLink(link: String) {
        pendingLink.tryEmit(link)
    }

    fun signOut() {
        // Runs without waiting or reporting back; the call is cancelled if the view model is
        // cleared first.
        viewModelScope.launch { authGateway.signOut() }
    }

    // Fetches the auth token and strips its "Bearer " prefix; null when unavailable.
    private suspend fun loadAuthToken(): String? {
        // Set only from the success callback, so a failed request leaves it null.
        var bearer: String? = null
        getAuthTokenInteractor.execute(AutoConnectRequest())
            .await()
            .onSuccessOrFailure(success = { response: AuthTokenUseCase.Response ->
                bearer = response.token?.removePrefix("Bearer ")
            })
        return bearer
    }
}
