/*
 * Builds a latest-version request from the installed app's version code and the device's platform
 * version, then sends it through the Consumable client. The ApiResult that comes back is converted
 * into the AppResult that UpdateFetcher callers expect.
 */
package app.version

import api.response.ApiResultMapper
import app.clock.TimeFormatter
import app.device2.DeviceUtils
import app.foreground.AppUtils
import app.update.UpdateFetcher
import app.update.UpdateInfo
import app.result2.AppResult

internal class VersionRepository(
    private val repositoryApi: Consumable,
    private val appUtilsProvider: AppUtils,
    private val deviceUtilsProvider: DeviceUtils,
    private val timeUtilsProvider: TimeFormatter,
) : ApiResultMapper(), UpdateFetcher {
    override suspend fun fetchUpdate(): AppResult<UpdateInfo> {
        // The version code is sent as its decimal string, so a code of 42 goes out as "42".
        val request = AppVersionRequestData(
            appVersion = appUtilsProvider.versionCode().toString(),
            platformVersion = deviceUtilsProvider.platformVersion(),
        )
        // Turns the ApiResult from the client into the AppResult that UpdateFetcher returns.
        return mapResponseWithContext(
            apiResponse = repositoryApi.fetchVersion(
                request
            )
        )
    }
}
