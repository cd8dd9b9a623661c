package app.autoconnect

import app.location2.Location2
import app.error.AutoConnectRequest as EmptyParams
import coroutine.request.RequestHandler

/** Finds the location that an auto-connect connects to. */
abstract class AutoConnectBase : RequestHandler<EmptyParams, AutoConnectBase.AutoConnectResult>() {
    data class AutoConnectResult(val location: Location2)
}
