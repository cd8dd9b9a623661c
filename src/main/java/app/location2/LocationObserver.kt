package app.location2

import app.error.AuthFailure
import app.error.AutoConnectRequest
import coroutine.request.RequestHandler

/** Waits until the location catalogue is on the device. */
abstract class LocationObserver : RequestHandler<AutoConnectRequest, AuthFailure>()
