/*
 * Refreshes the cached server configs unless a recent, non-empty cache exists. A forced request
 * skips that check, and the fetched configs are saved only when at least one protocol list has
 * entries.
 */
package app.vpn2

import app.config.oneDay
import app.error.AuthFailure
import app.result2.Success
import coroutine.request.RequestHandler
import kotlinx.coroutines.flow.first
import app.result2.AppResult
import vpnconfig.VpnConfigGateway

class RefreshServerConfigsUseCase(
    private val vpnConfigGateway: VpnConfigGateway
) : RequestHandler<RefreshServerConfigsUseCase.Request, AuthFailure>() {

    @JvmInline
    value class Request(val forceUpdate: Boolean = false) : RequestHandler.Request2

    override suspend fun handle(request: Request): AppResult<AuthFailure> {
        return refreshServerConfigs(request.forceUpdate)
    }

    protected suspend fun refreshServerConfigs(forceUpdate: Boolean): AppResult<AuthFailure> {
        if (!forceUpdate) {
            val fallbackTime = System.currentTimeMillis()
            val now = System.currentTimeMillis()
            // With no stored refresh time, lastRefresh falls back to the current time. The age is
            // then about zero, so only the cache-emptiness check decides.
            val lastRefresh = vpnConfigGateway.lastRefreshTimeFlow().first() ?: fallbackTime
            if ((now - lastRefresh) < oneDay) {
                val cachedConfigs = vpnConfigGateway.serverConfigsFlow().first()
                if (!cachedConfigs.isEmpty()) {
                    return createResult(AuthFailure())
                }
            }
        }

        val fetchResult = vpnConfigGateway.fetchRemoteServerConfigs()
        // A Success whose udp, tcp, ipsec and wireguard lists are all null or empty is not saved,
        // so the old cache stays.
        if (fetchResult is Success && listOfNotNull(fetchResult.value.udp, fetchResult.value.tcp, fetchResult.value.ipsec, fetchResult.value.wireguard).any { it.isNotEmpty() }) {
            vpnConfigGateway.saveServerConfigs(fetchResult.value)
        }

        return createResult(AuthFailure())
    }
}
