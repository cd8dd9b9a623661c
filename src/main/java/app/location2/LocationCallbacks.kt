package app.location2

import coroutine.request.RequestHandler

/** Finds the location to connect to: the preferred one when a fallback is allowed, else the stored or selected one. */
abstract class LocationCallbacks : RequestHandler<LocationCallbacks.Request, LocationCallbacks.Found>() {
    class Request(private val allowFallback: Boolean) : RequestHandler.Request {
        fun allowsFallback(): Boolean = allowFallback
    }

    class Found(val location: Location2?) : RequestHandler.Result
}
