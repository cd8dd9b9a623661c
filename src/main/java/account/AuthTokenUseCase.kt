package account

import coroutine.request.RequestHandler
import app.error.AutoConnectRequest
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import gateway.AccountGateway
import model.AccountToken
import auth.TokenGateway
import auth.TokenOperation
import errors.ErrorDispatcher

internal class AuthTokenUseCase(
    errorDispatcher: ErrorDispatcher,
    private val accountGateway: AccountGateway,
    private val tokenGateway: TokenGateway
) : TokenOperation(tokenGateway, errorDispatcher) {

    override suspend fun execute(
        request: RequestHandler.Request,
        token: String
    ): RequestHandler.Result {
        // The cast throws ClassCastException for any request that is not an AutoConnectRequest.
        return requestAuthToken(request as AutoConnectRequest, token)
    }

    suspend fun requestAuthToken(
        request: AutoConnectRequest,
        token: String
    ): RequestHandler.Result {
        val result: AppResult =
            accountGateway.fetchAuthToken(token = token)

        return when (result) {
            is Success -> {
                // A Success is expected to carry an AccountToken; any other payload fails this
                // cast.
                val authToken: AccountToken =
                    result.data as AccountToken

                // Mark the stored token as valid before handing out the auth token
                tokenGateway.updateTokenStatus(
                    "VALID"
                )

                success(
                    Response(
                        token = authToken.token
                    )
                )
            }

            is ErrorResult -> {
                handleError(
                    result
                )

                // The error goes to handleError first; the caller only receives an empty failure.
                failure(emptyList())
            }
        }
    }

    /**
     * token may be null when the server omits it.
     */
    data class Response(
        val token: String?
    ) : RequestHandler.Result
}
