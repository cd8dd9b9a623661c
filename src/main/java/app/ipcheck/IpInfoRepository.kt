package app.ipcheck

import api.ApiResult
import api.response.ApiResultMapper
import app.geo.IpLocation

/**
 * Each call passes the client's ApiResult through mapResponseWithContext, so this gateway returns
 * results in the same ApiResult form.
 */
class IpInfoRepository(
    private val repositoryApi: IpCheckUseCase,
) : ApiResultMapper(), IpCheckGateway {
    override suspend fun getIpText(): ApiResult<String> =
        mapResponseWithContext(repositoryApi.getIpText())

    override suspend fun getIpInfo(): ApiResult<IpLocation> =
        mapResponseWithContext(repositoryApi.getIpInfo())
}
