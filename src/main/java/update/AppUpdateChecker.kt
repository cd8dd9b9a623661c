package update

import app.error.AutoConnectRequest
import app.result2.AppResult
import app.update.AppUpdate
import coroutine.request.RequestHandler

/** The launch's update check: whether a newer version may or must be installed. */
class AppUpdateChecker(private val inAppUpdateManager: InAppUpdateManager) : RequestHandler<AutoConnectRequest, AppUpdate>() {
    override suspend fun handle(request: AutoConnectRequest): AppResult<AppUpdate> =
        success(inAppUpdateManager.checkUpdate())
}
