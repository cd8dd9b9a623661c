package app.auth.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.completeTwoFactor
import app.auth.otp.OtpAuthViewModel.SignInStatus
import app.result2.ErrorResult
import app.result2.Success
import app.task.AccountGateway
import app.task.AccountRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/** The TV's two-factor step by a recovery code, for the sign-in token that the code screen hands on. */
class OtpRecoveryViewModel(
    private val accountGateway: AccountGateway,
    private val accountRepository: AccountRepository,
) : ViewModel() {

    private var token: String = ""

    private val eventChannel = Channel<SignInStatus>(Channel.BUFFERED)
    val events = eventChannel.receiveAsFlow()

    private val loading = MutableStateFlow(false)
    val loadingState: StateFlow<Boolean> get() = loading

    fun setPendingCode(token: String?) {
        this.token = token.orEmpty()
    }

    fun submitCode(code: String) {
        viewModelScope.launch {
            loading.value = true
            val status = when (val result = accountRepository.completeTwoFactor(accountGateway, token, code)) {
                is Success -> SignInStatus(true, null)
                is ErrorResult -> SignInStatus(false, result.errors)
            }
            loading.value = false
            eventChannel.send(status)
        }
    }
}
