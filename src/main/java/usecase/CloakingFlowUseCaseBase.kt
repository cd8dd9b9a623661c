package usecase

import app.error.AuthFailure
import app.error.AutoConnectRequest
import coroutine.request.RequestHandler

/** Decides at launch whether the cloaking flow is on and keeps the decision. */
abstract class CloakingFlowUseCaseBase : RequestHandler<AutoConnectRequest, AuthFailure>()
