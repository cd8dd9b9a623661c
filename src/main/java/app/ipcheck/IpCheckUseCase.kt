package app.ipcheck

import api.ApiResult
import app.geo.IpLocation

/** Asks the IP-echo and geo services for this device's public address. */
interface IpCheckUseCase {
    suspend fun getIpText(): ApiResult<String>
    suspend fun getIpInfo(): ApiResult<IpLocation>
}
