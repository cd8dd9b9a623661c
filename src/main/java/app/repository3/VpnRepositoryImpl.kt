package app.repository3

import app.serverconfig.mapper.FreemiumDeviceRequestData
import app.serverconfig.mapper.ServerConfigRequestData
import app.serverconfig.mapper.toExServerListFromFx
import app.serverconfig.mapper.toFxServerConfigs
import app.serverconfig.mapper.toServerConfig
import app.serverconfig.mapper.unwrapItems
import app.storage.AccountApi
import network.rest.BaseRestDispatcher
import org.koin.core.component.KoinComponent
import vpn.config.ConfigWgRequestData

/**
 * insertRecord and updateRecord go through domainRestApiDispatcher; every other call uses
 * restApiDispatcher.
 */
class VpnRepositoryImpl(
    private val restApiDispatcher: BaseRestDispatcher,
    private val domainRestApiDispatcher: BaseRestDispatcher
) : AccountApi, KoinComponent {

    /**
     * Joins the protocol names into a single request value, e.g. ["wg", "sws"] becomes "wg,sws".
     */
    private val delimiter = ","

    override suspend fun clearSession() = restApiDispatcher.executeRequest {
        getDnsGuard().mapResult {unwrapItems()}
    }


    override suspend fun insertRecord(config: ConfigWgRequestData, key: String):Any?= domainRestApiDispatcher.run {

        // The domain list is refreshed for the key before the domain API is called
        updateDomains(listOf(key))

        executeRequest {
            stopVpn(config).mapResult { this }
        }
    }

    override suspend fun loadAccount(key: String) = restApiDispatcher.executeRequest {

        getFreemiumWgConfigs(key).mapResult { this }
    }


    override suspend fun verifyCode(key: String, code: String) = restApiDispatcher.executeRequest {

        getLocationConfig(key, code).mapResult {toExServerListFromFx() }
    }

    override suspend fun deleteAccount(key: String) = restApiDispatcher.executeRequest {
        // Each item is mapped on its own, so the result keeps the order and length of the returned
        // list.
        getServerList(key).mapResult {map { item-> item.toFxServerConfigs()}  }
    }

    override suspend fun removeItems(key: String, protocols: Array<String>) = restApiDispatcher.executeRequest {
        getLocationConfigFields(key, protocols.joinToString(delimiter)).mapResult { toExServerListFromFx() }
    }

    override suspend fun updateRecord(config: ConfigWgRequestData, key: String) =
        domainRestApiDispatcher.run {

            // The domain list is refreshed for the key before the domain API is called
            updateDomains(listOf(key))

            executeRequest {
                startVpn(config).mapResult {toServerConfig() }
            }
        }

    override suspend fun signInWithToken(token: String, secret: String) = restApiDispatcher.executeRequest {
        getCredential(token).mapResult { toDomain() }
    }


    override suspend fun updateSetting(key: String, config: ServerConfigRequestData) = restApiDispatcher.executeRequest {

        when {
            // Only the exact lowercase "sws" goes to getServerConfig; every other protocol value,
            // including an unrecognised one, takes the WireGuard endpoint.
            config.protocol != "sws" -> getWireGuardConfig(key, config).mapResult { toServerConfig() }
            else -> getServerConfig(key, config).mapResult { toServerConfig() }
        }
    }

    override suspend fun saveProfile(request: FreemiumDeviceRequestData) = restApiDispatcher.executeRequest {
        requestFreemiumDevice(request).mapResult { this }
    }
}
