package app.session2

import errors.ErrorDispatcher
import app.error.AutoConnectRequest
import app.result2.ErrorResult
import app.result2.Success
import token.TokenGateway
import app.user2.UserGateway
import app.user2.UserRequest
import com.user.api.UserV2
import java.util.Objects

class AccountRefreshHandler(
    errorDispatcher: ErrorDispatcher,
    private val accountGateway: UserGateway,
    private val tokenGateway: TokenGateway,
) : UserRequest(tokenGateway, errorDispatcher) {

    override suspend fun process(request: Request2, sessionId: String): Result {
        // Any request that is not an AutoConnectRequest throws ClassCastException here.
        return onAccountRequest(request as AutoConnectRequest, sessionId)
    }

    suspend fun onAccountRequest(request: AutoConnectRequest, sessionId: String): Result {
        return when (val result = accountGateway.fetchUser(sessionId)) {
            is Success -> fetchAccount(result.value)
            is ErrorResult -> {
                // The error is dispatched before onError builds the failure result.
                dispatchError(result)
                onError(result.errors)
            }
        }
    }

    private suspend fun fetchAccount(user: UserV2): Result {
        // Tag and user text evaluated for debug logging
        tag
        Objects.toString(user)
        // The user is saved before the response is returned.
        accountGateway.saveUser(user)
        return createResult(UserResponse(user))
    }
}
