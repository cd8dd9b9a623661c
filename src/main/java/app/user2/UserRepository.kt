/*
 * Fetches the user record from the user service and keeps the latest one in a state flow that user
 * exposes. sync reads the current token and either clears the stored user or replaces it with a
 * fresh record. fetchUser and fetchSettings fetch with the given session id and convert the record
 * without storing it. saveUser sets the stored user directly. Every fetching path goes through the
 * private fetch, which calls the service and maps its answer to an AppResult.
 */
package app.user2

import api.ApiError
import api.ApiSuccess
import api.response.ApiResultMapper
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import com.user.api.UserV2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import network.rest.BaseRestDispatcher
import token.TokenGateway

/** The user record from the main hosts' user service; the last one fetched is the stored user. */
class UserRepository(
    private val dispatcher: BaseRestDispatcher,
    private val tokenGateway: TokenGateway,
) : ApiResultMapper(), UserGateway {
    private val stored = MutableStateFlow<UserV2?>(null)

    override val user: Flow<UserV2?> get() = stored

    /** Fetches the signed-in user again; with no token (signed out) there is none. */
    override suspend fun sync() {
        // Only the token flow's current value is read, so sync does not wait for later sign-ins.
        val token = tokenGateway.tokenFlow.first()
        if (token == null) {
            stored.value = null
            return
        }
        val record = fetch(token)
        // A failed fetch leaves the stored user as it was.
        if (record is Success) stored.value = record.value.toUserV2()
    }

    override suspend fun fetchUser(sessionId: String): AppResult<UserV2> =
        when (val record = fetch(sessionId)) {
            is Success -> Success(record.value.toUserV2())
            is ErrorResult -> record
        }

    override suspend fun saveUser(user: UserV2) {
        stored.value = user
    }

    override suspend fun fetchSettings(sessionId: String): AppResult<DefaultSettings> =
        when (val record = fetch(sessionId)) {
            is Success -> Success(record.value.defaultSettings.toDefaultSettings())
            is ErrorResult -> record
        }

    private suspend fun fetch(token: String): AppResult<UserData> = mapResponse(
        dispatcher.executeRequest { api ->
            val response = (api as UserApi).fetchUser(token)
            // A body flagged unsuccessful becomes an ApiError with code 0 that carries the body's
            // errors.
            if (response.success) ApiSuccess(response.data) else ApiError(0, response.errors)
        }
    )
}
