package app.task

import app.error.AuthFailure
import coroutine.request.RequestHandler

/** Signs the user out on the device: every store of the account is cleared or reset. */
abstract class AuthRepository<P> : RequestHandler<P, AuthFailure>()
