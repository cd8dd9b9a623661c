package app.auth.presentation

import app.auth.otp.OtpAuthViewModel
import app.task.AccountGateway
import app.task.AccountRepository

/** The TV's two-factor step by a recovery code, for the sign-in token that the code screen hands on: the code step's work under the recovery screen's names. */
class OtpRecoveryViewModel(
    accountGateway: AccountGateway,
    accountRepository: AccountRepository,
) : OtpAuthViewModel(accountGateway, accountRepository) {
    val events get() = signInStatus
    val loadingState get() = signInStatusFlow

    fun setPendingCode(token: String?) = setSignInToken(token)

    fun submitCode(code: String) = signInWithCode(code)
}
