package debugpanel

import app.error.AuthFailure
import app.error.AutoConnectRequest
import coroutine.request.RequestHandler

/** The debug panel's service: loads the experiment configs that the panel shows and overrides. */
abstract class DebugPanelHandler : RequestHandler<AutoConnectRequest, AuthFailure>()
