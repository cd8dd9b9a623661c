package app.vpn2

import app.config.oneDay
import errors.ErrorDispatcher
import app.error.AuthFailure
import app.error.onSuccessOrFailure
import app.result2.AppResult
import vpnconfig.VpnConfigGateway
import app.result2.ErrorResult
import app.result2.Success
import app.servers.ProtocolConfigs
import token.TokenGateway
import token.TokenOperation
import coroutine.request.RequestHandler
import kotlinx.coroutines.flow.first
import vpn.PingTimestamps

class RefreshVpnConfig(
    errorDispatcher: ErrorDispatcher,
    tokenGateway: TokenGateway,
    private val vpnConfigGateway: VpnConfigGateway,
    private val loadPingsInteractor: PingHandler
) : TokenOperation<RefreshVpnConfig.Request, AuthFailure>(tokenGateway, errorDispatcher) {

    override suspend fun execute(
        request: Request,
        token: String
    ): AppResult<AuthFailure> {
        return refresh(request.forceUpdate, token)
    }

    suspend fun refresh(forceUpdate: Boolean, token: String): AppResult<AuthFailure> {
        // Without a forced update, skip the refresh while the last one is recent enough
        if (!forceUpdate) {
            val now = System.currentTimeMillis()
            val lastRefresh = vpnConfigGateway.lastRefreshTimeFlow().first()
            // A null last refresh counts as 0, so the refresh always runs. Otherwise, a refresh
            // made two hours ago is inside oneDay and is skipped.
            if (now - (lastRefresh ?: 0) < oneDay) {
                return createResult(AuthFailure())
            }
        }

        // All four protocols (tcp, udp, wg, ipsec) are requested in one call. On failure this
        // returns before anything is saved or timestamped, so the next call retries.
        val configs: ProtocolConfigs = when (val result = vpnConfigGateway.fetchRemoteServerConfigs()) {
            is Success -> result.value
            is ErrorResult -> return createError(result.errors)
        }

        // The gateway writes the timestamp with the configs, before the pings are requested.
        saveConfig(configs)
        refreshServers()

        return createResult(AuthFailure())
    }

    private suspend fun saveConfig(protocolConfigs: ProtocolConfigs) {
        vpnConfigGateway.saveServerConfigs(protocolConfigs)
    }

    private suspend fun refreshServers() {
        // Awaits the ping request, so refresh returns only after it completes, whatever its
        // outcome.
        loadPingsInteractor.execute(
            PingHandler.Request(
                lastPingUpdateTime = PingTimestamps.lastUpdate()
            )
        ).await().onSuccessOrFailure(success = { saveLastRefresh(it) })
    }

    private fun saveLastRefresh(response: PingHandler.Response) {
        PingTimestamps.setLastUpdate(System.currentTimeMillis())
    }

    @JvmInline
    value class Request(val forceUpdate: Boolean = false) : RequestHandler.Request2
}
