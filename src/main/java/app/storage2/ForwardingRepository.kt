/*
 * Implements DebugPanelGateway by passing every property read and setter call straight through to
 * RepositoryStore, with no logic of its own in between. Each Flow property returns the store's
 * flow, and each suspend setter awaits the matching store setter. The class holds no state beyond
 * the store reference, so there is no call order to respect here; any ordering or persistence
 * rules belong to RepositoryStore.
 */
package app.storage2

import antivirus.AntivirusDestination
import app.debug.config.CloakingConfigs
import app.debug.config.DevApi
import app.debug.config.DevApiDomain
import debugpanel.DebugPanelGateway
import kotlinx.coroutines.flow.Flow
import repository.RepositoryStore

class ForwardingRepository(
    private val repositoryStore: RepositoryStore
) : DebugPanelGateway {

    /**
     * These are custom getters, so the store is asked for its flow on each access instead of once
     * at construction, and nulls emitted by the store reach collectors unchanged.
     */
    override val devApiDomain: Flow<DevApiDomain?>
        get() = repositoryStore.devApiDomain

    override val devApi: Flow<DevApi?>
        get() = repositoryStore.devApi

    override val isClickGrantBypassing: Flow<Boolean?>
        get() = repositoryStore.isClickGrantBypassing

    override val scriptReferrer: Flow<Int?>
        get() = repositoryStore.scriptReferrer

    override val onboardingPermissionGrantCount: Flow<Int?>
        get() = repositoryStore.onboardingPermissionGrantCount

    /**
     * Suspends until the store's setter returns, and any exception it throws reaches the caller,
     * since nothing here catches it.
     */
    override suspend fun setClickGrantBypassing(isClickGrantBypassing: Boolean) {
        repositoryStore.setClickGrantBypassing(isClickGrantBypassing)
    }

    override val isClearInclusive: Flow<Boolean?>
        get() = repositoryStore.isClearInclusive

    override suspend fun setClearInclusive(isClearInclusive: Boolean) {
        repositoryStore.setClearInclusive(isClearInclusive)
    }

    override val isLoggingEnabled: Flow<Boolean?>
        get() = repositoryStore.isLoggingEnabled

    override suspend fun setAntivirusDestination(value: AntivirusDestination) {
        repositoryStore.setAntivirusDestination(value)
    }

    override suspend fun setLoggingEnabled(value: Boolean) {
        repositoryStore.setLoggingEnabled(value)
    }

    override suspend fun setDevApi(value: DevApi) {
        repositoryStore.setDevApi(value)
    }

    override suspend fun setScriptReferrer(scriptReferrer: Int) {
        repositoryStore.setScriptReferrer(scriptReferrer)
    }

    override val isTestModeEnabled: Flow<Boolean?>
        get() = repositoryStore.isTestModeEnabled

    override val isDebugPanelEnabled: Flow<Boolean?>
        get() = repositoryStore.isDebugPanelEnabled


    override val launchCount: Flow<Int?>
        get() = repositoryStore.launchCount

    override val isPremiumOverridden: Flow<Boolean?>
        get() = repositoryStore.isPremiumOverridden

    /**
     * The list is handed to the store exactly as received, with no copying, filtering or merging
     * with configs that are already saved.
     */
    override suspend fun setCloakingConfigs(value: List<CloakingConfigs>) {
        repositoryStore.setCloakingConfigs(value)
    }

    override suspend fun setOnboardingPermissionGrantCount(onboardingPermissionGrantCount: Int) {
        repositoryStore.setOnboardingPermissionGrantCount(onboardingPermissionGrantCount)
    }

    override suspend fun setLaunchCount(value: Int) {
        repositoryStore.setLaunchCount(value)
    }

    override suspend fun setSessionCount(value: Int) {
        repositoryStore.setSessionCount(value)
    }

    override suspend fun setTestModeEnabled(value: Boolean) {
        repositoryStore.setTestModeEnabled(value)
    }

    override suspend fun setDevApiDomain(value: DevApiDomain) {
        repositoryStore.setDevApiDomain(value)
    }


}
