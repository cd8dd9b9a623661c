package app.version

import api.ApiResult
import app.update.UpdateInfo

/** The version client: the latest version for the app's version and platform. */
internal interface Consumable {
    suspend fun fetchVersion(request: AppVersionRequestData): ApiResult<UpdateInfo>
}
