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
 * Sign up with e-mail and password: the fields are checked on the device first, then the account
 * is created and signed in like any sign-in.
 */
class RegistrationUseCase(
    private val accountGateway: AccountGateway,
    private val accountRepository: AccountRepository,
) : RequestHandler<RegistrationUseCase.Params, AuthFailure>() {

    data class Params(val email: String, val password: String) : RequestHandler.Params

    override suspend fun handle(request: Params): AppResult<AuthFailure> {
        val errors = AuthInputValidator().signUpErrors(request.email, request.password)
        if (errors.isNotEmpty()) return failure(errors)
        return when (val response = accountGateway.register(request.email.trim(), request.password)) {
            is ErrorResult -> failure(response.errors)
            is Success -> {
                accountRepository.completeSignIn(response.value)
                success(AuthFailure())
            }
        }
    }
}
