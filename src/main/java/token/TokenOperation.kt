package token

import app.result2.AppResult
import app.result2.ErrorResult
import coroutine.request.RequestHandler
import errors.ErrorDispatcher
import kotlinx.coroutines.flow.first

/**
 * A request that needs the stored access token: [execute] gets it ("" when none is stored), and
 * the errors of an [ErrorResult] go to the [ErrorDispatcher].
 */
abstract class TokenOperation<P, R>(
    private val tokenGateway: TokenGateway,
    private val errorDispatcher: ErrorDispatcher
) : RequestHandler<P, R>() {

    protected abstract suspend fun execute(request: P, token: String): AppResult<R>

    override suspend fun handle(request: P): AppResult<R> {
        val result = execute(request, tokenGateway.tokenFlow.first() ?: "")
        if (result is ErrorResult) handleError(result)
        return result
    }

    protected fun handleError(result: ErrorResult) {
        errorDispatcher.dispatch(result.errors)
    }
}
