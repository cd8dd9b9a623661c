package app.location2

import app.error.AuthFailure
import coroutine.request.RequestHandler

/** Makes a location the one to connect to. */
abstract class LocationPermissions : RequestHandler<LocationPermissions.Params, AuthFailure>() {
    class Params(val location: Location2) : RequestHandler.Params
}
