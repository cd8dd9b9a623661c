package app.ipcheck

import app.geo.IpLocation
import f80.f_2

/**
 * Used by IpApiClient.getIpInfo, which sets the domain just before calling getJson.
 */
interface IpJsonApi {
    @f_2("/json")
    suspend fun getJson(): IpLocation
}
