/*
 * Pings server addresses and records each result with the gateway, with a mutex so runs never
 * overlap. An empty request list means the servers come from the gateway, and a run happens only
 * if the last update is over ten minutes old. A non-empty list is always pinged. The response
 * reports whether a run took place.
 */
package app.vpn2

import app.result2.AppResult
import app.serverconfig.mapper.ConfigPing
import vpnconfig.VpnConfigGateway
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import network.PingUtils
import kotlin.time.Duration.Companion.minutes

class DefaultPingHandler(private val gateway: VpnConfigGateway) : PingHandler() {

    private val mutex = Mutex()
    override suspend fun handle(request: Request): AppResult<Response> {
        // Only one ping run at a time
        return mutex.withLock {
            val fromActivity = request.data.isEmpty()
            val now = System.currentTimeMillis()

            // A null time counts as 0, so the check passes; an update five minutes ago with an
            // empty list skips the run.
            if (now - (request.lastPingUpdateTime ?: 0L) > 10.minutes.inWholeMilliseconds || !fromActivity) {

                gateway.setPinging(true)

                val servers = if (fromActivity) {
                    gateway.getServers()
                } else {
                    request.data
                }

                // At most 15 pings run in parallel, and withContext returns only after every
                // launched ping ends, so the flag is cleared last.
                withContext(Dispatchers.IO.limitedParallelism(15)) {
                    servers.forEach { server ->
                        launch {
                            val pingTime = PingUtils.ping(server.ipv4)

                            gateway.updatePing(ConfigPing(server.parentRegion, pingTime))
                        }
                    }
                }

                gateway.setPinging(false)

                createResult(Response(true))
            } else {
                createResult(Response(false))
            }
        }
    }
}
