/*
 * Checks an e-mail locally and asks the account gateway only if no local errors are found. handle
 * delegates to lookupEmail.
 */
package app.auth

import app.error.ApiError
import app.error.AuthFailure
import errors.ErrorDispatcher
import app.result2.ErrorResult
import app.result2.Success
import app.task.AccountGateway
import auth.validation.AuthInputValidator
import coroutine.request.RequestHandler

class EmailLookupUseCase(
    private val errorDispatcher: ErrorDispatcher,
    private val authGateway : AccountGateway,
): RequestHandler<EmailLookupUseCase.Request, AuthFailure>() {

    private val cache = AuthInputValidator()


    /**
     * An empty list means the e-mail passed local validation.
     */
    private fun findCached(email: String): List<ApiError> {
        return cache.emailErrors(email)
    }


    // Local validation errors win; otherwise the server's answer for this e-mail decides.
    protected suspend fun lookupEmail(request: Request) = findCached(request.email).let { errors ->
        if (errors.isNotEmpty()) {
            // Returns the local errors as they are, without calling checkEmail.
            failure(errors)
        } else when (val response = authGateway.checkEmail(request.email)) {
            is Success -> createResult(AuthFailure())
            is ErrorResult -> failure(response.errors)
        }
    }

    /**
     * Success yields a bare AuthFailure, and ErrorResult forwards the gateway's errors.
     */
    override suspend fun handle(request: Request) = lookupEmail(request)

    data class Request(
        val email: String,
    ) : RequestHandler.Request

}
