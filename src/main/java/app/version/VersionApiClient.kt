package app.version

import api.ApiResult
import app.deferred.DeferredMappers
import app.update.UpdateInfo
import network.rest.BaseRestDispatcher

internal class VersionApiClient(private val apiDispatcher: BaseRestDispatcher) : Consumable {

    /**
     * fetchLatestVersion is called unqualified, so it must come from the receiver that
     * executeRequest gives the block.
     */
    override suspend fun fetchVersion(
        request: AppVersionRequestData
    ): ApiResult<UpdateInfo> = apiDispatcher.executeRequest {
        val response = fetchLatestVersion(request)
        DeferredMappers.mapFlowResult(response) { it.toDomain() }
    }

    /**
     * Copies the fields one for one; only the name changes, semversion becoming semver.
     */
    fun AppVersionData.toDomain(): UpdateInfo {
        return UpdateInfo(
            version = version,
            semver = semversion,
            update = update
        )
    }

}
