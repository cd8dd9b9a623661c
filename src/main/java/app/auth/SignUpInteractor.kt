/*
 * Hands a Google token to the gateway. A gateway error comes back as the failure's errors. On
 * success the sign-in is completed before success is returned.
 */
package app.auth

import app.error.AuthFailure
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import app.task.AccountGateway
import app.task.AccountRepository
import coroutine.request.RequestHandler

/** Sign in (or up) with the token of a Google account, then load the account. */
class SignUpInteractor(
    private val accountGateway: AccountGateway,
    private val accountRepository: AccountRepository,
) : RequestHandler<SignUpInteractor.GoogleRequest, AuthFailure>() {

    data class GoogleRequest(val token: String) : RequestHandler.Params

    override suspend fun handle(request: GoogleRequest): AppResult<AuthFailure> =
        when (val response = accountGateway.registerWithGoogle(request.token)) {
            is ErrorResult -> failure(response.errors)
            is Success -> {
                // completeSignIn waits for all of its account-loading jobs, so the success below
                // is returned only after the account is loaded.
                accountRepository.completeSignIn(response.value)
                success(AuthFailure())
            }
        }
}
