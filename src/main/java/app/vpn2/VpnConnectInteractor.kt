/*
 * Starts a VPN connection from the currently stored config. It can turn off config rotation, then
 * takes one config snapshot and prepares the VPN manager before branching on the config type. An
 * ExternalConfig refines the server list through the region lookup and connects after a pause,
 * while a ProfileEntity only waits briefly; every path that completes returns the same AuthFailure
 * result.
 */
package app.vpn2

import app.error.AuthFailure
import app.result2.AppResult
import app.servers.ExternalConfig
import app.servers.ProfileEntity
import app.servers.SealedConfig
import coroutine.request.RequestHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import vpnconfig.VpnConfigGateway
import vpnmanager.VpnManager

class VpnConnectInteractor(
    private val vpnManager: VpnManager,
    private val vpnConfigGateway: VpnConfigGateway
) : RequestHandler<VpnConnectInteractor.Request, AuthFailure>() {
    protected override suspend fun handle(request: Request): AppResult<AuthFailure?> {
        if (request.needToStopConfigRotation) {
            vpnManager.setRotationEnabled(false)
        }
        // first() suspends until the flow emits and uses just that value, so later config changes
        // do not affect this call.
        val config: SealedConfig = vpnConfigGateway.observeConfig().first()
        vpnManager.prepare()
        when (config) {
            is ExternalConfig -> {
                val rawServerList: String = vpnConfigGateway.observeServers().first()
                val refinedServerList: String = vpnConfigGateway.observeRegion(rawServerList).first()
                delay(500L)
                val root = config.root
                val type = config.type
                val endpoint = config.endpoint
                // If root, type or endpoint is null, the connect call is skipped, yet the method
                // still returns the same result.
                if (root != null && type != null && endpoint != null) {
                    vpnConfigGateway.connectWith(
                        authValue = root,
                        protocol = type,
                        server = refinedServerList,
                        endpoint = endpoint
                    )
                }
            }

            is ProfileEntity -> {
                delay(100L)
            }
        }

        return createResult(AuthFailure())
    }

    data class Request(val needToStopConfigRotation: Boolean) : RequestHandler.Request
}
