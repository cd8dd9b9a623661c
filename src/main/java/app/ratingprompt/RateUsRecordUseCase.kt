/*
 * Increments the repository's success-connection counter once per handled request, without reading
 * the request's contents, and returns a result wrapping a new AuthFailure.
 */
package app.ratingprompt

import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.result2.AppResult
import coroutine.request.RequestHandler

class RateUsRecordUseCase(
    private val rateUsRepositoryStore: RateUsRepository
) : RequestHandler<AutoConnectRequest, AuthFailure>() {

    override suspend fun handle(request: AutoConnectRequest) = recordRateUsEvent(request)

    private suspend fun recordRateUsEvent(request: AutoConnectRequest): AppResult<AuthFailure> {
        rateUsRepositoryStore.incrementSuccessConnections()
        return createResult(AuthFailure())
    }
}
