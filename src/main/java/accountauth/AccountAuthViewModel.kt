/*
 * Publishes web URLs for a web view through a state flow, built from the current domain of the
 * "webDomain" dispatcher. Plain pages are emitted as domain plus path at once. Module pages first
 * load an auth token, strip its "Bearer " prefix and embed it in an account-auth path. Other
 * module routes are passed along as a query parameter.
 */
package accountauth

import account.AuthTokenUseCase
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.device2.DeviceUtils
import app.error.AutoConnectRequest
import app.error.onOutcome
import coroutine.request.invoke
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import network.rest.BaseRestDispatcher
import org.koin.core.component.inject
import org.koin.core.qualifier.named

class AccountAuthViewModel(
	private val getAuthTokenInteractor: AuthTokenUseCase,
	private val deviceUtilsProvider: DeviceUtils,
) : BaseViewModel() {
	private val mutableUrlState = MutableStateFlow("")
	val urlState: StateFlow<String> get() = mutableUrlState

	private val session: BaseRestDispatcher by inject(named("webDomain"))


	fun openWebUrl(url: String, isModule: Boolean) {
		// The domain is read before the coroutine starts, so the URL uses the domain current at
		// call time.
		val domain = session.currentDomain
		viewModelScope.launch {
			if (!isModule) {
				mutableUrlState.tryEmit("$domain$url")
				return@launch
			}
			val token = loadToken()
			// With a null token nothing is emitted, and urlState keeps its previous value.
			token?.let {
				val userToken = "$it/"
				// Other routes go through the account-auth page and are passed on as "route"
				if (url == "/account-auth/") {
					mutableUrlState.tryEmit("$domain$url$userToken")
				} else {
					// For example, url "/profile" with token "abc" gives
					// "{domain}/account-auth/abc/?route=/profile".
					mutableUrlState.tryEmit(
						"$domain/account-auth/$userToken?route=$url"
					)
				}
			}
		}
	}

	/**
	 * Yields null unless the outcome carries data with a non-null token.
	 */
	private suspend fun loadToken(): String? {
		var token: String? = null
		getAuthTokenInteractor(AutoConnectRequest()).await()
			.onOutcome(
				data = { response ->
					token = response.token?.removePrefix("Bearer ")
				}
			)

		return token
	}

}
