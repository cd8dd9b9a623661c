package app.auth.otp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.completeTwoFactor
import app.error.ApiError
import app.result2.ErrorResult
import app.result2.Success
import app.task.AccountGateway
import app.task.AccountRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * The TV's two-factor step: the code from the authenticator app completes the sign-in that the
 * server held back with a token (the sign-in screen hands the token on).
 */
open class OtpAuthViewModel(
    private val accountGateway: AccountGateway,
    private val accountRepository: AccountRepository,
) : ViewModel() {

    data class SignInStatus(val success: Boolean, val errors: List<ApiError>?)

    private var token: String = ""

    private val statusChannel = Channel<SignInStatus>(Channel.BUFFERED)
    val signInStatus = statusChannel.receiveAsFlow()

    /** True while the code is checked. */
    private val loading = MutableStateFlow(false)
    val signInStatusFlow: StateFlow<Boolean> get() = loading

    fun setSignInToken(token: String?) {
        this.token = token.orEmpty()
    }

    fun signInWithCode(code: String) {
        viewModelScope.launch {
            loading.value = true
            val status = when (val result = accountRepository.completeTwoFactor(accountGateway, token, code)) {
                is Success -> SignInStatus(true, null)
                is ErrorResult -> SignInStatus(false, result.errors)
            }
            loading.value = false
            statusChannel.send(status)
        }
    }
}
