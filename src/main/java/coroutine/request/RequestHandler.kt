package coroutine.request

import app.error.ApiError
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import client.ErrorCodes
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job

/**
 * Base of the app's use cases: one request of type P in, an [AppResult] of R out.
 * Subclasses write [handle]; callers start it with [invoke] (or [execute]) and await the result.
 */
abstract class RequestHandler<P, R> {

    /** Marker of the requests that handlers take. */
    interface Request
    interface Request2 : Request
    interface Params : Request

    /** Marker of the values that handlers hand back. */
    interface Result
    interface RequestResult : Result

    protected abstract suspend fun handle(request: P): AppResult<R>

    /**
     * Runs [handle] on [context], as a child of the calling coroutine: it stops with its caller.
     * An exception other than cancellation becomes an [ErrorResult] with the unknown-error code
     * and the exception's message, so callers only look at the result.
     */
    suspend operator fun invoke(request: P, context: CoroutineContext = Dispatchers.IO): Deferred<AppResult<R>> =
        CoroutineScope(context + currentCoroutineContext().job).async {
            try {
                handle(request)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ErrorResult(
                    listOf(
                        ApiError(
                            status = ErrorCodes.codeUnknown(),
                            code = ErrorCodes.codeUnknown(),
                            message = e.message ?: e.toString()
                        )
                    )
                )
            }
        }

    suspend fun execute(request: P, context: CoroutineContext = Dispatchers.IO): Deferred<AppResult<R>> =
        invoke(request, context)

    protected fun createResult(value: R): AppResult<R> = Success(value)

    protected fun createError(errors: List<ApiError>): AppResult<R> = ErrorResult(errors)

    protected fun success(value: R): AppResult<R> = createResult(value)

    protected fun failure(errors: List<ApiError>): AppResult<R> = createError(errors)

    companion object {
        /** Starts [handler] with [request], as the settings screens' view models call it. */
        suspend fun <P, R> executeAsync(handler: RequestHandler<P, R>, request: P): Deferred<AppResult<R>> = handler(request)
    }
}
