package app.vpn2

import app.config.oneDay
import errors.ErrorDispatcher
import app.error.AuthFailure
import app.error.onSuccessOrFailure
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

    override suspend fun executeWithToken(
        request: Request,
        token: String
    ): RequestHandler.Result {
        return refresh(request.forceUpdate, token)
    }

    suspend fun refresh(forceUpdate: Boolean, token: String): RequestHandler.Result {
        // Without a forced update, skip the refresh while the last one is recent enough
        if (!forceUpdate) {
            val now = System.currentTimeMillis()
            val lastRefresh = vpnConfigGateway.lastRefreshTime().first()
            // A null last refresh counts as 0, so the refresh always runs. Otherwise, a refresh
            // made two hours ago is inside oneDay and is skipped.
            if (now - (lastRefresh ?: 0) < oneDay) {
                return createResult(AuthFailure())
            }
        }

        // All four protocols are requested in one call. On failure this returns before anything is
        // saved or timestamped, so the next call retries.
        val configs: ProtocolConfigs = when (val result = vpnConfigGateway.loadProtocolConfigs(
            token,
            arrayOf(
                "tcp",
                "udp",
                "wg",
                "ipsec"
            )
        )) {
            is Success -> result.value
            is ErrorResult -> return createError(result.errors)
        }

        saveConfig(configs)
        // The timestamp is written only after the configs are saved, and before the pings are
        // requested.
        vpnConfigGateway.saveLastRefreshTime(System.currentTimeMillis())
        refreshServers()

        return createResult(AuthFailure())
    }

    private suspend fun saveConfig(protocolConfigs: ProtocolConfigs) {
        vpnConfigGateway.saveProtocolConfigs(protocolConfigs)
    }

    private suspend fun refreshServers() {
        // Awaits the ping request, so refresh returns only after it completes, whatever its
        // outcome.
        loadPingsInteractor.enqueue(
            PingHandler.PingRequest(
                lastPingUpdateTime = PingTimestamps.lastUpdate()
            )
        ).await().onSuccessOrFailure { saveLastRefresh(it) }
    }

    private fun saveLastRefresh(chunks: List<*>) {
        PingTimestamps.setLastUpdate(System.currentTimeMillis())
    }

    @JvmInline
    value class Request(val forceUpdate: Boolean = false) : RequestHandler.Request2
}
