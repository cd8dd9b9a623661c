package app.response

import app.error.AuthFailure
import app.result2.AppResult
import coroutine.request.RequestHandler

/**
 * A use case that answers a request through [execute] with a result that carries no value (the
 * restore of the default settings); [RequestHandler.executeAsync] starts it.
 */
abstract class AsyncUseCase : RequestHandler<RequestHandler.Request2, AuthFailure>() {
    abstract suspend fun execute(input: RequestHandler.Request2): Any?

    @Suppress("UNCHECKED_CAST")
    override suspend fun handle(request: RequestHandler.Request2) = execute(request) as AppResult<AuthFailure>
}

/** A use case that answers with a text ([StringResponse]), as the app's info does. */
abstract class ApiResponse : RequestHandler<RequestHandler.Request2, ApiResponse.StringResponse>() {
    class StringResponse(val text: String)

    abstract suspend fun execute(input: RequestHandler.Request2): Any?

    @Suppress("UNCHECKED_CAST")
    override suspend fun handle(request: RequestHandler.Request2) = execute(request) as AppResult<StringResponse>
}
