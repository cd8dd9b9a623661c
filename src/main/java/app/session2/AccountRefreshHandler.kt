/*
 * Refreshes a session's account: execute hands off to onAccountRequest, which fetches the user by
 * session id and, on success, stores that user through the same gateway and wraps it in a
 * UserResponse via createResult. A failed fetch returns createError with the result's errors and
 * writes nothing.
 */
package app.session2

import errors.ErrorDispatcher
import app.error.AutoConnectRequest
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import token.TokenGateway
import app.user2.UserGateway
import app.user2.UserRequest
import com.user.api.UserV2

class AccountRefreshHandler(
    errorDispatcher: ErrorDispatcher,
    private val accountGateway: UserGateway,
    private val tokenGateway: TokenGateway,
) : UserRequest(tokenGateway, errorDispatcher) {

    override suspend fun execute(request: AutoConnectRequest, sessionId: String): AppResult<UserResponse> {
        return onAccountRequest(request, sessionId)
    }

    suspend fun onAccountRequest(request: AutoConnectRequest, sessionId: String): AppResult<UserResponse> {
        return when (val result = accountGateway.fetchUser(sessionId)) {
            is Success -> fetchAccount(result.value)
            // TokenOperation dispatches the errors of the failure result.
            is ErrorResult -> createError(result.errors)
        }
    }

    private suspend fun fetchAccount(user: UserV2): AppResult<UserResponse> {
        // Saving comes before createResult, so a response is only built after the store call has
        // returned.
        accountGateway.saveUser(user)
        return createResult(UserResponse(user))
    }
}
