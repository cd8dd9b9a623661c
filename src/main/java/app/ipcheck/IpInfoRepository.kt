package app.ipcheck

import app.result2.AppResult
import api.response.ApiResultMapper
import app.geo.IpLocation

/**
 * Each call passes the client's ApiResult through mapResponseWithContext, so this gateway returns
 * them as app results.
 */
class IpInfoRepository(
    private val repositoryApi: IpCheckUseCase,
) : ApiResultMapper(), IpCheckGateway {
    override suspend fun getIpText(): AppResult<String> =
        mapResponseWithContext(repositoryApi.getIpText())

    override suspend fun getIpInfo(): AppResult<IpLocation> =
        mapResponseWithContext(repositoryApi.getIpInfo())
}
