/*
 * Persists debug-panel overrides in a PreferenceStore under one string key per setting. Each
 * getter returns a Flow that swaps in a default whenever its key holds nothing. Setters write
 * either a primitive or a JSON string from toJson2, which the matching getter parses back, so each
 * getter and its setter must use the same key text. The gateway members at the top only forward to
 * these getters and setters, so the panel and DebugSettings readers share one set of stored
 * values. List edits take one snapshot with first(), change a mutable copy and then write the
 * whole list back.
 */
package debugsettings

import app.debug.config.CloakingConfigs
import app.debug.config.DevApi
import app.debug.config.DevApiDomain
import app.json.fromJson2
import app.json.toJson2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import app.preferences.PreferenceStore
import debugpanel.settings.DebugSettings
import debugpanel.DebugPanelGateway
import app.error.ApiError
import kotlinx.coroutines.flow.flowOf
import antivirus.AntivirusDestination

class DebugSettingsStore(
    private val preferenceStore: PreferenceStore,
) : DebugSettings, DebugPanelGateway {
    // The panel's gateway (di16, in the flavour with the panel) over the same settings: the host
    // picker's hosts and pick, which app.config.EndpointRegistry follows.
    override val devApi: Flow<DevApi?> get() = getIsDevApi()
    override fun domainsFlow(): Flow<DevApi?> = getIsDevApi()
    override fun currentDomains(): Flow<List<DevApiDomain>> = getDevApiDomains()
    override suspend fun saveDomain(domain: DevApiDomain) = upsertDevApiDomain(domain)
    override suspend fun removeDomain(id: Int) = removeDevApiDomain(id)
    override suspend fun updateDevApi(devApi: DevApi) = setIsDevApi(devApi)
    override fun overriddenConfigs(): Flow<List<CloakingConfigs>> = getRemoteConfigParameters()
    override suspend fun saveConfigs(configs: List<CloakingConfigs>) = setRemoteConfigParameters(configs)
    // The subscription and Shield overrides (the panel's screens; app.shield.debug reads the tier
    // and the switch, and its navigation is kept as the Shield start destination).
    override fun observeSelectedPlan(): Flow<Int> = getSubscriptionMode()
    override suspend fun selectPlan(plan: Int) = setSubscriptionMode(plan)
    /**
     * shieldTierFlow and destinationFlow both read the "shield subscription mode" key, so they
     * emit identical values, and setShieldTier changes both.
     */
    override fun shieldTierFlow(): Flow<Int> = getShieldSubscriptionMode()
    override fun destinationFlow(): Flow<Int> = getShieldSubscriptionMode()
    override suspend fun setShieldTier(tier: Int) = setShieldSubscriptionMode(tier)
    /**
     * Both of these flows read "shield first scan" and follow setShieldSubscribed.
     */
    override fun shieldSubscribedFlow(): Flow<Boolean> = getShieldFirstScan()
    override fun debugFunctionalFlag(): Flow<Boolean> = getShieldFirstScan()
    override suspend fun setShieldSubscribed(subscribed: Boolean) = setShieldFirstScan(subscribed)
    override suspend fun navigateTo(destination: AntivirusDestination) = setShieldStartDestination(destination)

    // No setting of the panel turns its overlay card on, and no screen of it lists the errors.
    override val isDebugPanelEnabled: Flow<Boolean?> = flowOf(false)
    override suspend fun addErrors(errors: List<ApiError>) = Unit

    /**
     * The value is stored as a JSON array and turned into a List. When the key is absent, or
     * fromJson2 yields null, the flow emits an empty list.
     */
    override fun getRemoteConfigParameters(): Flow<List<CloakingConfigs>> =
        preferenceStore
            .getString(key = "remote config parameters")
            .map { parametersString ->
                parametersString?.fromJson2<Array<CloakingConfigs>>()?.toList() ?: emptyList()
            }

    override suspend fun setRemoteConfigParameters(parameters: List<CloakingConfigs>) {
        preferenceStore.putValue(key = "remote config parameters", value = parameters.toJson2())
    }

    /**
     * With no stored value, the flow emits a disabled DevApi whose api is the staging default and
     * whose auth is the production default, both from the companion.
     */
    override fun getIsDevApi(): Flow<DevApi> =
        preferenceStore
            .getString(key = "is dev api")
            .map { devApiString ->
                devApiString?.fromJson2<DevApi>()
                    ?: DevApi(
                        enabled = false,
                        api = defaultDevDomain,
                        auth = defaultProdDomain,
                    )
            }

    override suspend fun setIsDevApi(devApi: DevApi) {
        preferenceStore.putValue(key = "is dev api", value = devApi.toJson2())
    }

    /**
     * The enum is stored by its name (see the setter below). valueOf throws
     * IllegalArgumentException if a stored name matches no constant, for example after a constant
     * is renamed.
     */
    override fun getShieldStartDestination(): Flow<AntivirusDestination> =
        preferenceStore
            .getString(key = "shield start destination")
            .map { destinationAsString ->
                destinationAsString?.let { AntivirusDestination.valueOf(it) }
                    ?: AntivirusDestination.ANTIVIRUS_SUBSCRIPTION
            }

    override suspend fun setShieldStartDestination(destination: AntivirusDestination) {
        preferenceStore.putValue(key = "shield start destination", value = destination.name)
    }

    override suspend fun setShieldFirstScan(enabled: Boolean) {
        preferenceStore.putValue("shield first scan", value = enabled)
    }

    /**
     * An unset flag reads as true, which matches what resetSubscriptionOverrides writes.
     */
    override fun getShieldFirstScan(): Flow<Boolean> =
        preferenceStore
            .getBoolean(key = "shield first scan")
            .map { it ?: true }

    /**
     * An unset mode reads as 9. resetSubscriptionOverrides writes the same literal, so the two
     * must change together.
     */
    override fun getSubscriptionMode(): Flow<Int> =
        preferenceStore
            .getInt(key = "subscription mode")
            .map { it ?: 9 }

    override suspend fun setSubscriptionMode(mode: Int) {
        preferenceStore.putValue(key = "subscription mode", value = mode)
    }

    override fun getShieldSubscriptionMode(): Flow<Int> =
        preferenceStore
            .getInt(key = "shield subscription mode")
            .map { it ?: DEFAULT_SHIELD_SUBSCRIPTION_MODE }

    override suspend fun setShieldSubscriptionMode(mode: Int) {
        preferenceStore.putValue(key = "shield subscription mode", value = mode)
    }

    /**
     * Writes each default explicitly instead of clearing the keys. Afterwards the getters emit 9,
     * DEFAULT_SHIELD_SUBSCRIPTION_MODE, true and ANTIVIRUS_SUBSCRIPTION, the same as an unset
     * store. These are four separate writes, so an observer can see them arrive one at a time.
     */
    override suspend fun resetSubscriptionOverrides() {
        setSubscriptionMode(9)
        setShieldSubscriptionMode(DEFAULT_SHIELD_SUBSCRIPTION_MODE)
        setShieldFirstScan(true)
        setShieldStartDestination(AntivirusDestination.ANTIVIRUS_SUBSCRIPTION)
    }

    /**
     * An unset value reads as 0.
     */
    override fun getAfLinkData(): Flow<Int> =
        preferenceStore
            .getInt(key = "af link data")
            .map { it ?: 0 }

    override suspend fun setAfLinkData(value: Int) {
        preferenceStore.putValue(key = "af link data", value = value)
    }

    override suspend fun setPerformanceCollecting(enabled: Boolean) {
        preferenceStore.putValue(key = "performance collecting", value = enabled)
    }

    override fun getPerformanceCollecting(): Flow<Boolean> =
        preferenceStore
            .getBoolean(key = "performance collecting")
            .map { it ?: false }

    override suspend fun setDebugPanelFreemiumMode(enabled: Boolean) {
        preferenceStore.putValue(key = "debug panel freemium mode", value = enabled)
    }

    override suspend fun setDebugPanelAlwaysMode(enabled: Boolean) {
        preferenceStore.putValue(key = "debug panel always mode", value = enabled)
    }

    override fun getDebugPanelFreemiumMode(): Flow<Boolean> =
        preferenceStore
            .getBoolean(key = "debug panel freemium mode")
            .map { it ?: false }

    override fun getDebugPanelAlwaysMode(): Flow<Boolean> =
        preferenceStore
            .getBoolean(key = "debug panel always mode")
            .map { it ?: false }

    /**
     * Only an absent key (or a null parse) yields the three companion defaults. Once any list has
     * been written, including an empty one, the stored list replaces the defaults.
     */
    override fun getDevApiDomains(): Flow<List<DevApiDomain>> =
        preferenceStore
            .getString("dev api domains")
            .map { domainsString ->
                domainsString?.fromJson2<Array<DevApiDomain>>()?.toList() ?: listOf(
                    defaultDevDomain,
                    defaultCustomDomain,
                    defaultProdDomain,
                )
            }

    /**
     * Works on one snapshot of the current list, which may be the defaults. Only the first entry
     * with a matching id is removed. An unknown id writes nothing, while removing from an unset
     * store persists the other two defaults.
     */
    override suspend fun removeDevApiDomain(id: Int) {
        val domains = getDevApiDomains().first().toMutableList()
        val targetItem = domains.find { it.id == id }
        targetItem?.let {
            domains.remove(targetItem)
            preferenceStore.putValue(key = "dev api domains", value = domains.toJson2())
        }
    }

    /**
     * The list is read once and then rewritten whole after the change. For example, upserting id 2
     * with a new value into the defaults replaces the middle entry in place and leaves the other
     * fields of that entry unchanged.
     */
    override suspend fun upsertDevApiDomain(domain: DevApiDomain) {
        val domains = getDevApiDomains().first().toMutableList()
        if (domains.isNotEmpty()) {
            val targetItem = domains.find { domain.id == it.id }

            targetItem?.let { item ->
                item.copy(id = item.id, value = domain.value).also { updatedItem ->
                    val index = domains.indexOf(element = item)
                    domains[index] = updatedItem
                }
                preferenceStore.putValue(key = "dev api domains", value = domains.toJson2())
            } ?: domains.add(domain).also {
                preferenceStore.putValue(key = "dev api domains", value = domains.toJson2())
            }
        } else {
            // Reached only when a stored list is empty. The new list holds just domain.
            preferenceStore.putValue(key = "dev api domains", value = listOf(domain).toJson2())
        }
    }

    companion object {
        /**
         * This is both the unset value of the shield mode and the value that
         * resetSubscriptionOverrides writes.
         */
        private const val DEFAULT_SHIELD_SUBSCRIPTION_MODE = 8

        // The hosts that the picker starts with: the staging API, a custom one to fill in, and
        // the production API (app.config.EndpointRegistry's defaults).
        private val defaultDevDomain = DevApiDomain(1, 1, "https://api.staging.example")
        private val defaultCustomDomain = DevApiDomain(2, 1, "")
        private val defaultProdDomain = DevApiDomain(3, 2, "https://main.example")
    }
}
