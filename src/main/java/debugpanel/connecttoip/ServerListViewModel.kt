/*
 * Builds a searchable list of VPN servers and starts a connection to the one picked. reloadServers
 * chooses a protocol, then fills two matching stores: region/IP rows for display and the configs
 * used to connect, which are either shadowsocks configs or one RegionConfig per server item.
 * filterConfigs narrows the observable visibleConfigs by IP. connectServer looks the chosen region
 * and IP up again in the connect-side store. The reload starts from init, so the lists fill
 * asynchronously after construction.
 */
package debugpanel.connecttoip

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.protocol.protocolNameOf
import app.error.AutoConnectRequest as EmptyParams
import app.error.onSuccessOrFailure
import app.servers.RegionConfig
import app.vpn2.FetchServerConfigsUseCase
import app.vpn2.VpnInteractor
import vpnconfig.VpnConfigGateway
import com.alrelin.api.model.remote.ServerConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class ServerListViewModel(
    private val vpnConfigGateway: VpnConfigGateway,
    private val startVpnByIpInteractor: VpnInteractor,
    private val getAllShadowSocksConfigsInteractor: FetchServerConfigsUseCase
) : BaseViewModel() {
    data class ConfigForUi(val region: String, val ip: String)

    /**
     * Full unfiltered rows, used by filterConfigs to rebuild the visible list; visibleConfigs is
     * Compose snapshot state that the UI reads.
     */
    private val uiConfigs = arrayListOf<ConfigForUi>()
    private val visibleConfigs = mutableStateListOf<ConfigForUi>()

    private val regionServers = arrayListOf<RegionConfig>()
    private val shadowSocksServers = arrayListOf<ServerConfig>()

    init {
        reloadServers()
    }

    fun connectServer(region: String, ip: String) {
        viewModelScope.launch {
            val connectionType = vpnConfigGateway.userProtocol().first()
            // The shadowsocks match needs both region and host to match; if nothing matches, null
            // is passed to connectTo.
            if (connectionType == "sws") {
                val serverConfig = shadowSocksServers.firstOrNull {
                    it.region == region && it.host == ip
                }

                // GlobalScope is not tied to viewModelScope, so the connect call keeps running
                // after this view model is cleared.
                GlobalScope.launch(Dispatchers.Default) {
                    startVpnByIpInteractor.connectTo(serverConfig)
                }
            } else {
                // A reload stores one item per RegionConfig, so matching region plus ipv4 selects
                // exactly that server.
                val regionConfig = regionServers.firstOrNull {
                    val region2 = it.region == region
                    if (region2) {
                        val items = it.items
                        if (items != null) {
                            items.any { it.ipv4 == ip }
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                }

                GlobalScope.launch(Dispatchers.Default) {
                    startVpnByIpInteractor.connectTo(null, connectionType.orEmpty(), regionConfig)
                }
            }
        }
    }

    fun reloadServers(preferredSwsIndex: Int? = null) {
        viewModelScope.launch {
            // A given preferredSwsIndex overrides the stored protocol; if both are null, nothing
            // reloads and the old lists stay.
            val connectionType = preferredSwsIndex?.let { protocolNameOf(it) }
                ?: vpnConfigGateway.userProtocol().first()
                ?: return@launch
            if (connectionType == "sws") {
                // On failure the failure callback is empty, so the previous lists are kept.
                getAllShadowSocksConfigsInteractor.execute(EmptyParams()).await().onSuccessOrFailure({
                    applyServerResult(serverConfig = it.data)
                }, {
                })
            } else {
                uiConfigs.clear()
                regionServers.clear()
                // Snapshot state the UI observes is changed on Main.
                withContext(Dispatchers.Main) {
                    visibleConfigs.clear()
                }

                val regions = withContext(Dispatchers.Default) {
                    vpnConfigGateway.getRegionConfigs(connectionType).first()
                } ?: return@launch
                for (regionConfig in regions) {
                    // Regions with null items are skipped. A region with three items yields three
                    // rows and three single-item RegionConfigs, and a missing ipv4 becomes an
                    // empty string.
                    val items = regionConfig.items ?: continue
                    for (item in items) {
                        uiConfigs.add(ConfigForUi(regionConfig.region, item.ipv4.orEmpty()))
                        // Each server is stored as a single-item region
                        regionServers.add(RegionConfig(regionConfig.region, listOf(item)))
                        // Rows are added one at a time, so the list fills in while the loop runs.
                        withContext(Dispatchers.Main) {
                            visibleConfigs.add(ConfigForUi(regionConfig.region, item.ipv4.orEmpty()))
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the live state list rather than a copy, so readers see later changes.
     */
    fun getVisibleConfigs(): List<ConfigForUi> = visibleConfigs

    private fun applyServerResult(serverConfig: List<ServerConfig>) {
        shadowSocksServers.clear()
        uiConfigs.clear()
        visibleConfigs.clear()
        shadowSocksServers.addAll(
            serverConfig
        )
        uiConfigs.addAll(serverConfig.map { ConfigForUi(it.region.orEmpty(), it.host.orEmpty()) })
        visibleConfigs.addAll(
            serverConfig.map { ConfigForUi(it.region.orEmpty(), it.host.orEmpty()) }
        )
    }

    fun filterConfigs(query: String) {
        // An empty query shows the full list again.
        if (query.isEmpty()) {
            visibleConfigs.clear()
            visibleConfigs.addAll(uiConfigs)
            return
        }

        val filtered = uiConfigs.filter {
            val contains = it.ip.contains(query)
            contains
        }

        visibleConfigs.clear()
        visibleConfigs.addAll(
            filtered
        )
    }
}
