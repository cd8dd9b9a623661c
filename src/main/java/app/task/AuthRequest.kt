package app.task

import coroutine.request.RequestHandler

sealed class AuthRequest : RequestHandler() {

    /**
     * A data class, so requests with the same token and productId compare equal.
     */
    data class Request(val token: String, val productId: String) : RequestHandler.Params
}
