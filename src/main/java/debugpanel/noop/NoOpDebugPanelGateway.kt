/*
 * Stands in for the debug panel's gateway when the panel is absent: reads give fixed flows and
 * writes return Unit, storing nothing. The interface's default getConfigs and setCloakingConfigs
 * go through overriddenConfigs and saveConfigs, so they also yield an empty list and drop their
 * input.
 */
package debugpanel.noop

import app.debug.config.CloakingConfigs
import app.debug.config.DevApi
import app.debug.config.DevApiDomain
import antivirus.AntivirusDestination
import app.error.ApiError
import debugpanel.DebugPanelGateway
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/** The debug panel's gateway in a build without the panel: it is off, overrides nothing and keeps nothing. */
class NoOpDebugPanelGateway : DebugPanelGateway {
    /**
     * null: no host override.
     */
    override val devApi: Flow<DevApi?> = flowOf(null)
    /**
     * false, not null: the panel reads as off.
     */
    override val isDebugPanelEnabled: Flow<Boolean?> = flowOf(false)
    override suspend fun addErrors(errors: List<ApiError>) = Unit
    override fun overriddenConfigs(): Flow<List<CloakingConfigs>> = flowOf(emptyList())
    override suspend fun saveConfigs(configs: List<CloakingConfigs>) = Unit
    override fun currentDomains(): Flow<List<DevApiDomain>> = flowOf(emptyList())
    override fun domainsFlow(): Flow<DevApi?> = flowOf(null)
    override suspend fun saveDomain(domain: DevApiDomain) = Unit
    override suspend fun removeDomain(id: Int) = Unit
    override suspend fun updateDevApi(devApi: DevApi) = Unit
    /**
     * flowOf() emits no value and completes, so collectors of this and the Shield flows get
     * nothing, not a default.
     */
    override fun observeSelectedPlan(): Flow<Int> = flowOf()
    override suspend fun selectPlan(plan: Int) = Unit
    override fun shieldTierFlow(): Flow<Int> = flowOf()
    override fun destinationFlow(): Flow<Int> = flowOf()
    override suspend fun setShieldTier(tier: Int) = Unit
    override fun shieldSubscribedFlow(): Flow<Boolean> = flowOf()
    override fun debugFunctionalFlag(): Flow<Boolean> = flowOf()
    override suspend fun setShieldSubscribed(subscribed: Boolean) = Unit
    override suspend fun navigateTo(destination: AntivirusDestination) = Unit
}
