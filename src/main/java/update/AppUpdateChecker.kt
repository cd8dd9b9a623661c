package update

import app.error.AutoConnectRequest
import app.foreground.AppUtils
import app.result2.AppResult
import app.result2.Success
import app.update.AppUpdate
import app.update.UpdateFetcher
import coroutine.request.RequestHandler

/**
 * The launch's update check: whether a newer version may or must be installed. The backend's
 * latest version decides when it answers (a non-zero update flag makes it a must); else the store.
 */
class AppUpdateChecker(
    private val inAppUpdateManager: InAppUpdateManager,
    private val updateFetcher: UpdateFetcher,
    private val appUtils: AppUtils,
) : RequestHandler<AutoConnectRequest, AppUpdate>() {
    override suspend fun handle(request: AutoConnectRequest): AppResult<AppUpdate> {
        val latest = updateFetcher.fetchUpdate()
        if (latest !is Success) return success(inAppUpdateManager.checkUpdate())
        val newer = latest.value.version > appUtils.versionCode()
        return success(AppUpdate(newer, newer && latest.value.update != 0))
    }
}
