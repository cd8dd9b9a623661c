package app.location2

import app.error.AutoConnectRequest
import coroutine.request.RequestHandler

/** Finds the location to connect to when the user has picked none (the best one). */
abstract class LocationEventSource : RequestHandler<AutoConnectRequest, LocationEventSource.Found>() {
    class Found(val location: Location2?) : RequestHandler.Result
}
