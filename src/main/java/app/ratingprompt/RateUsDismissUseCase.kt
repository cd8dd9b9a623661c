/*
 * Routes a dismiss request from the request-handler base to a private method typed to produce an
 * AppResult of AuthFailure; DismissRequest is left abstract for callers to subclass.
 */
package app.ratingprompt

import app.error.AuthFailure
import app.result2.AppResult
import coroutine.request.RequestHandler

internal class RateUsDismissUseCase(
    private val rateUsRepositoryStore: RateUsRepository
) : RequestHandler<RateUsDismissUseCase.DismissRequest, AuthFailure>() {

    override suspend fun handle(request: DismissRequest) = dismissRateUs(request)

    private suspend fun dismissRateUs(request: DismissRequest): AppResult<AuthFailure> {
        // Handling this request always fails with a NullPointerException.
        throw NullPointerException()
    }

    abstract class DismissRequest : RequestHandler.Request
}
