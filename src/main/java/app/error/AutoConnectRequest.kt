package app.error

import coroutine.request.RequestHandler

/** The request of a handler that needs no input. */
class AutoConnectRequest : RequestHandler.Request2, RequestHandler.Params {
    override fun toString() = "AutoConnectRequest"
}
