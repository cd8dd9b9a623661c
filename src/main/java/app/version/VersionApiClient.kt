/*
 * Calls the latest-version endpoint through the REST dispatcher and converts the response payload
 * into an UpdateInfo result.
 */
package app.version

import api.ApiResult
import api.mapResult
import app.update.UpdateInfo
import network.rest.BaseRestDispatcher

internal class VersionApiClient(private val apiDispatcher: BaseRestDispatcher) : Consumable {

    /**
     * executeRequest hands the block the dispatcher's VersionApi.
     */
    override suspend fun fetchVersion(
        request: AppVersionRequestData
    ): ApiResult<UpdateInfo> = apiDispatcher.executeRequest { api ->
        val response = (api as VersionApi).fetchLatestVersion(request)
        response.mapResult { toDomain() }
    }

    /**
     * semversion becomes semver in the domain object, and version and update are copied across
     * unchanged.
     */
    fun AppVersionData.toDomain(): UpdateInfo {
        return UpdateInfo(
            version = version,
            semver = semversion,
            update = update
        )
    }

}
