/*
 * Declares the debug panel's own stored values as Flow getters paired with suspend setters:
 * experiment config overrides, the dev API and its host list, Shield and subscription overrides,
 * link data, performance collecting and the panel's freemium and always modes.
 */
package debugpanel.settings

import antivirus.AntivirusDestination
import app.debug.config.CloakingConfigs
import app.debug.config.DevApi
import app.debug.config.DevApiDomain
import kotlinx.coroutines.flow.Flow

/** The debug panel's own settings (debugsettings.DebugSettingsStore keeps them in the "debug_panel_prefs" store). */
interface DebugSettings {
    fun getRemoteConfigParameters(): Flow<List<CloakingConfigs>>
    suspend fun setRemoteConfigParameters(parameters: List<CloakingConfigs>)
    /**
     * Non-null here, while DebugPanelGateway.devApi may emit null.
     */
    fun getIsDevApi(): Flow<DevApi>
    suspend fun setIsDevApi(devApi: DevApi)
    fun getShieldStartDestination(): Flow<AntivirusDestination>
    suspend fun setShieldStartDestination(destination: AntivirusDestination)
    suspend fun setShieldFirstScan(enabled: Boolean)
    fun getShieldFirstScan(): Flow<Boolean>
    fun getSubscriptionMode(): Flow<Int>
    suspend fun setSubscriptionMode(mode: Int)
    fun getShieldSubscriptionMode(): Flow<Int>
    suspend fun setShieldSubscriptionMode(mode: Int)
    /** The plan, Shield tier, "Shield subscribed" switch and Shield start destination back to their defaults. */
    suspend fun resetSubscriptionOverrides()
    fun getAfLinkData(): Flow<Int>
    suspend fun setAfLinkData(value: Int)
    suspend fun setPerformanceCollecting(enabled: Boolean)
    fun getPerformanceCollecting(): Flow<Boolean>
    /**
     * Freemium and always modes are two separate switches, each with its own getter.
     */
    suspend fun setDebugPanelFreemiumMode(enabled: Boolean)
    suspend fun setDebugPanelAlwaysMode(enabled: Boolean)
    fun getDebugPanelFreemiumMode(): Flow<Boolean>
    fun getDebugPanelAlwaysMode(): Flow<Boolean>
    /**
     * Domains are removed by their Int id; upsertDevApiDomain takes the whole domain.
     */
    fun getDevApiDomains(): Flow<List<DevApiDomain>>
    suspend fun removeDevApiDomain(id: Int)
    suspend fun upsertDevApiDomain(domain: DevApiDomain)
}
