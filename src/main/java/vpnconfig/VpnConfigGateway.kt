package vpnconfig

import kotlinx.coroutines.flow.Flow

/** The VPN configuration as the location list and the connect choice read and set it. */
interface VpnConfigGateway {
    val isDoubleVpnEnabled: Flow<Boolean>
    fun getBlockedRegions(type: Int): List<String>
    fun getUnavailableRegions(): List<String>
    fun getPing(region: String): Int?
    fun locationsFor(type: Int): List<String>
    fun customLocations(): List<String>
    suspend fun setRegion(region: String)
    suspend fun setType(type: Int)
    fun observeVpnConfig(): Flow<String?>
}
