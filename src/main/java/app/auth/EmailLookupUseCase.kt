package app.auth

import app.error.AuthFailure
import app.error.ErrorDispatcher
import app.result2.ErrorResult
import app.result2.Success
import app.task.AccountGateway
import auth.validation.AuthInputValidator
import coroutine.request.RequestHandler

class EmailLookupUseCase(
    private val errorDispatcher: ErrorDispatcher,
    private val authGateway : AccountGateway,
): RequestHandler() {

    private val cache = AuthInputValidator()


    private fun findCached(email: String): List<AppError> {
        return cache.emailErrors(email)
    }


    // Local validation errors win; otherwise an existing account (Success) is reported as a failure.
    protected suspend fun lookupEmail(request: Request) = findCached(request.email).let { errors ->
        if (errors.isNotEmpty()) {
            // Returning here skips the gateway call, so an email with validation errors never
            // reaches the account check.
            error(errors)
        } else when (val response = authGateway.checkEmail(request.email)) {
            is Success -> createError(AuthFailure())
            is ErrorResult -> error(response.errors)
        }
    }

    /**
     * The cast throws ClassCastException for any other RequestHandler.Request type, so callers
     * must pass this class's Request.
     */
    override suspend fun handle(request: RequestHandler.Request) = lookupEmail(request as Request)

    data class Request(
        val email: String,
    ) : RequestHandler.Request

}
