/*
 * Fetches a plain-text string and an IpLocation from two fixed hosts, each through its own
 * dispatcher, and returns ApiResult values.
 */
package app.ipcheck

import api.ApiResult
import api.ApiSuccess
import app.geo.IpLocation
import network.rest.BaseRestDispatcher
import org.koin.core.component.KoinComponent

class IpApiClient(
    private val scalarRestApiDispatcher: BaseRestDispatcher,
    private val restApiDispatcher: BaseRestDispatcher,
) : IpCheckUseCase, KoinComponent {
    override suspend fun getIpText(): ApiResult<String> {
        // The domains are set before executeRequest on every call, so the request goes to this
        // host.
        scalarRestApiDispatcher.updateDomains(listOf("https://ds.whatismyip.akamai.com"))
        return scalarRestApiDispatcher.executeRequest {
            ApiSuccess((it as IpTextApi).getPlainText())
        }
    }

    override suspend fun getIpInfo(): ApiResult<IpLocation> {
        restApiDispatcher.updateDomains(listOf("https://ipinfo.io"))
        // Same order as above: set the host first, then execute against IpJsonApi.
        return restApiDispatcher.executeRequest {
            ApiSuccess((it as IpJsonApi).getJson())
        }
    }
}
