package app.ipcheck

import app.geo.IpLocation
import app.result2.AppResult

/** This device's public address and its geo record, as app results. */
interface IpCheckGateway {
    suspend fun getIpText(): AppResult<String>
    suspend fun getIpInfo(): AppResult<IpLocation>
}
