package app.usecase

import app.error.AuthFailure
import app.error.AutoConnectRequest
import coroutine.request.RequestHandler

/**
 * Loads the security products' catalogue and its backup from the server and keeps them on the
 * device.
 */
abstract class BaseResponse : RequestHandler<AutoConnectRequest, AuthFailure>()
