/*
 * Refreshes location categories from the network unless the last saved request time is within
 * oneDay of now and no update is forced. execute passes forceUpdate and the token to
 * requestLocationThrottled, which checks the time, fetches with the token, saves the categories
 * and then saves the request time.
 */
package app.location

import app.config.oneDay
import app.error.AuthFailure
import app.location2.LocationGateway
import app.location2.RefreshLocationsInteractor
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import errors.ErrorDispatcher
import token.TokenGateway
import kotlinx.coroutines.flow.first

class ThrottledLocationRequester(
    errorDispatcher: ErrorDispatcher,
    tokenGateway: TokenGateway,
    private val locations: LocationGateway
) : RefreshLocationsInteractor(errorDispatcher, tokenGateway) {

    override suspend fun execute(
        request: ForceUpdateRequest, token: String
    ): AppResult<AuthFailure> {

        return requestLocationThrottled(request.forceUpdate, token)
    }

    suspend fun requestLocationThrottled(
        updateNow: Boolean, token: String
    ): AppResult<AuthFailure> {

        val now = System.currentTimeMillis()

        if (!updateNow) {
            // A missing saved time counts as 0, so the elapsed time is large and the fetch goes
            // ahead; a skipped refresh returns the same result as a completed one.
            if (now - (locations.lastRequestTimeFlow().first() ?: 0L) < oneDay) {
                return createResult(AuthFailure())
            }
        }

        // On an error, no request time is saved, so the next unforced call tries again.
        when (val result = locations.fetchLocations(token)) {
            is ErrorResult -> return createError(result.errors)
            is Success -> locations.saveCategories(result.value)
        }

        locations.saveRequestTime(System.currentTimeMillis())
        return createResult(AuthFailure())
    }
}
