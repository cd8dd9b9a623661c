package token

import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import coroutine.request.RequestHandler
import errorcodes.ErrorCodeHolder
import errors.ErrorDispatcher
import kotlinx.coroutines.flow.first

/**
 * A request that needs the stored access token: [execute] gets it ("" when none is stored). When
 * the server refuses the token (ErrorCodeHolder.TOKEN), the token is refreshed and the request is
 * sent once more with the new one. The errors of an [ErrorResult] go to the [ErrorDispatcher].
 */
abstract class TokenOperation<P, R>(
    private val tokenGateway: TokenGateway,
    private val errorDispatcher: ErrorDispatcher
) : RequestHandler<P, R>() {

    protected abstract suspend fun execute(request: P, token: String): AppResult<R>

    override suspend fun handle(request: P): AppResult<R> {
        val token = tokenGateway.tokenFlow.first() ?: ""
        var result = execute(request, token)
        if (result is ErrorResult && result.errors.any { it.status == ErrorCodeHolder.TOKEN.code }) {
            val refreshed = tokenGateway.refreshTokenAsync(token)
            if (refreshed is Success) result = execute(request, refreshed.value)
        }
        if (result is ErrorResult) handleError(result)
        return result
    }

    protected fun handleError(result: ErrorResult) {
        errorDispatcher.dispatch(result.errors)
    }
}
