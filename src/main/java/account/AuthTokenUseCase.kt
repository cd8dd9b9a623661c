/*
 * Requests an account auth token for an auto-connect request. On success it stores "VALID" through
 * tokenGateway.saveUserName and returns the token in a Response. On error it passes the result to
 * handleError and returns a failure with an empty list.
 */
package account

import coroutine.request.RequestHandler
import app.error.AutoConnectRequest
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import gateway.AccountGateway
import model.AccountToken
import token.TokenGateway
import token.TokenOperation
import errors.ErrorDispatcher

internal class AuthTokenUseCase(
    errorDispatcher: ErrorDispatcher,
    private val accountGateway: AccountGateway,
    private val tokenGateway: TokenGateway
) : TokenOperation<AutoConnectRequest, AuthTokenUseCase.Response>(tokenGateway, errorDispatcher) {

    override suspend fun execute(
        request: AutoConnectRequest,
        token: String
    ): AppResult<Response> {
        return requestAuthToken(request, token)
    }

    /**
     * This is public, so it can be called directly as well as through execute, which only
     * delegates here.
     */
    suspend fun requestAuthToken(
        request: AutoConnectRequest,
        token: String
    ): AppResult<Response> {
        val result: AppResult<AccountToken> =
            accountGateway.fetchAuthToken(token = token)

        return when (result) {
            is Success -> {
                val authToken: AccountToken = result.data

                // Mark the stored token as valid before handing out the auth token
                tokenGateway.saveUserName(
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

                // Callers get no error details here, because the error has already gone to
                // handleError.
                failure(emptyList())
            }
        }
    }

    /**
     * Carries the token from AccountToken unchanged, so it may be null.
     */
    data class Response(
        val token: String?
    ) : RequestHandler.Result
}
