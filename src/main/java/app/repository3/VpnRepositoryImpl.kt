package app.repository3

import app.serverconfig.mapper.FreemiumDeviceRequestData
import app.serverconfig.mapper.ServerConfigRequestData
import app.serverconfig.mapper.toProtocolConfigs
import api.mapResult
import vpn.VpnConfigApi
import vpn.VpnControlApi
import app.serverconfig.mapper.toShadowSocksConfigs
import app.serverconfig.mapper.toServerConfig
import app.serverconfig.mapper.unwrapItems
import app.storage.AccountApi
import network.rest.BaseRestDispatcher
import org.koin.core.component.KoinComponent
import vpn.config.ConfigWgRequestData

/**
 * stopVpn and startVpn go through domainRestApiDispatcher; every other call uses
 * restApiDispatcher.
 */
class VpnRepositoryImpl(
    private val restApiDispatcher: BaseRestDispatcher,
    private val domainRestApiDispatcher: BaseRestDispatcher
) : AccountApi, KoinComponent {

    /**
     * Separator used to join the protocol names passed to getProtocolConfigs, so protocols "a" and
     * "b" are sent as the single string "a,b".
     */
    private val delimiter = ","

    /**
     * The dispatcher hands its API object to the block, which is cast to VpnConfigApi; the items
     * wrapper is stripped from the result by unwrapItems.
     */
    override suspend fun getDnsGuard() = restApiDispatcher.executeRequest {
        (it as VpnConfigApi).getDnsGuard().mapResult {unwrapItems()}
    }


    /**
     * run makes domainRestApiDispatcher the receiver, so updateDomains and executeRequest below
     * both act on that dispatcher, not on restApiDispatcher.
     */
    override suspend fun stopVpn(config: ConfigWgRequestData, key: String) = domainRestApiDispatcher.run {

        // The domain list is refreshed for the key before the domain API is called
        updateDomains(listOf(key))

        // The stop response is returned unchanged; mapResult with this passes the body through.
        executeRequest {
            (it as VpnControlApi).stopVpn(config).mapResult { this }
        }
    }

    override suspend fun getFreemiumWgConfigs(key: String) = restApiDispatcher.executeRequest {

        (it as VpnConfigApi).getFreemiumWgConfigs(key).mapResult { this }
    }


    /**
     * The region narrows the lookup, and the response is turned into protocol configs.
     */
    override suspend fun getLocationConfig(key: String, region: String) = restApiDispatcher.executeRequest {

        (it as VpnConfigApi).getLocationConfig(key, region).mapResult {toProtocolConfigs() }
    }

    /**
     * Each server list entry is converted on its own, so the output keeps the list's order and
     * length.
     */
    override suspend fun getShadowSocksConfigs(key: String) = restApiDispatcher.executeRequest {
        (it as VpnConfigApi).getServerList(key).mapResult {map { item-> item.toShadowSocksConfigs()}  }
    }

    /**
     * All requested protocols go out in one call as a single comma-joined field.
     */
    override suspend fun getProtocolConfigs(key: String, vararg protocols: String) = restApiDispatcher.executeRequest {
        (it as VpnConfigApi).getLocationConfigFields(key, protocols.joinToString(delimiter)).mapResult { toProtocolConfigs() }
    }

    override suspend fun startVpn(config: ConfigWgRequestData, key: String) =
        domainRestApiDispatcher.run {

            // The domain list is refreshed for the key before the domain API is called
            updateDomains(listOf(key))

            // Unlike stopVpn, the start response is converted to a server config.
            executeRequest {
                (it as VpnControlApi).startVpn(config).mapResult {toServerConfig() }
            }
        }

    override suspend fun getCredential(token: String, secret: String) = restApiDispatcher.executeRequest {
        (it as VpnConfigApi).getCredential(token).mapResult { toDomain() }
    }


    override suspend fun getServerConfig(key: String, config: ServerConfigRequestData) = restApiDispatcher.executeRequest {

        // Either branch yields a server config, so callers see the same type whichever endpoint is
        // used.
        when {
            // Any protocol other than the literal "sws" goes to the WireGuard endpoint; only "sws"
            // uses the general server config endpoint.
            config.protocol != "sws" -> (it as VpnConfigApi).getWireGuardConfig(key, config).mapResult { toServerConfig() }
            else -> (it as VpnConfigApi).getServerConfig(key, config).mapResult { toServerConfig() }
        }
    }

    /**
     * The device response is passed through unchanged.
     */
    override suspend fun requestFreemiumDevice(request: FreemiumDeviceRequestData) = restApiDispatcher.executeRequest {
        (it as VpnConfigApi).requestFreemiumDevice(request).mapResult { this }
    }
}
