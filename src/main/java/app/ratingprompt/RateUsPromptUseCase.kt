/*
 * Each handled request reads the launch count once, saves the current time as the first launch
 * time when that count is zero or less, then increments the count and returns a result wrapping a
 * new AuthFailure.
 */
package app.ratingprompt

import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.result2.AppResult
import coroutine.request.RequestHandler
import kotlinx.coroutines.flow.first

class RateUsPromptUseCase(
    private val rateUsRepositoryStore: RateUsRepository
) : RequestHandler<AutoConnectRequest, AuthFailure>() {

    override suspend fun handle(request: AutoConnectRequest) = runRateUsFlow(request)

    private suspend fun shouldShowRateUs(): Boolean {
        val repositoryCount = rateUsRepositoryStore.observeAppLaunches().first()
        return repositoryCount <= 0
    }

    private suspend fun recordRequestTime() {
        rateUsRepositoryStore.setFirstLaunchTime(System.currentTimeMillis())
    }

    private suspend fun runRateUsFlow(request: AutoConnectRequest): AppResult<AuthFailure> {
        if (shouldShowRateUs()) {
            recordRequestTime()
        }

        // Incrementing after the check means a count of 0 saves the time and becomes 1; the next
        // request sees 1 and skips the save.
        rateUsRepositoryStore.incrementAppLaunches()
        return createResult(AuthFailure())
    }
}
