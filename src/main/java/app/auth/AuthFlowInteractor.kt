package app.auth

import app.error.AuthFailure
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import app.task.AccountGateway
import app.task.AccountRepository
import auth.validation.AuthInputValidator
import coroutine.request.RequestHandler

/**
 * Sign in with e-mail and password: the fields are checked on the device first; after the server
 * accepts them, remember-me keeps (or forgets) the credentials and the account is loaded.
 */
class AuthFlowInteractor(
    private val accountGateway: AccountGateway,
    private val accountRepository: AccountRepository,
) : RequestHandler<AuthFlowInteractor.SignInRequest, AuthFailure>() {

    data class SignInRequest(
        val email: String,
        val password: String,
        val rememberMe: Boolean,
    ) : RequestHandler.Params

    override suspend fun handle(request: SignInRequest): AppResult<AuthFailure> {
        val errors = AuthInputValidator().loginErrors(request.email, request.password)
        if (errors.isNotEmpty()) return failure(errors)
        return when (val response = accountGateway.login(request.email.trim(), request.password)) {
            is ErrorResult -> failure(response.errors)
            is Success -> {
                accountGateway.setRememberMeEnabled(request.rememberMe)
                if (request.rememberMe) {
                    accountGateway.saveCredentials(request.email.trim(), request.password)
                }
                accountRepository.completeSignIn(response.value)
                success(AuthFailure())
            }
        }
    }
}
