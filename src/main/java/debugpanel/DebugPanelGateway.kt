package debugpanel

import app.debug.config.CloakingConfigs
import app.debug.config.DevApi
import app.debug.config.DevApiDomain
import antivirus.AntivirusDestination
import app.error.ApiError
import kotlinx.coroutines.flow.Flow

/**
 * The debug panel's stored settings, as the app reads them: the API and auth host overrides
 * and whether the panel is on (app.storage2.ForwardingRepository keeps them in the repository
 * store).
 */
interface DebugPanelGateway {
    val devApi: Flow<DevApi?>
    val isDebugPanelEnabled: Flow<Boolean?>

    /** Keeps the errors that requests met, for the panel to list. */
    suspend fun addErrors(errors: List<ApiError>)

    /** The experiment configs that the panel overrides (empty: none). */
    fun overriddenConfigs(): Flow<List<CloakingConfigs>>

    /** The experiment configs that the panel lists and edits (app.debug.cloaking), and that its service writes (app.storage2). */
    fun getConfigs(): Flow<List<CloakingConfigs>> = overriddenConfigs()
    suspend fun saveConfigs(configs: List<CloakingConfigs>)
    suspend fun setCloakingConfigs(configs: List<CloakingConfigs>) = saveConfigs(configs)

    /** The hosts that the panel's host picker lists (app.domain.DomainViewModel), and its pick. */
    fun currentDomains(): Flow<List<DevApiDomain>>
    fun domainsFlow(): Flow<DevApi?>
    suspend fun saveDomain(domain: DevApiDomain)
    suspend fun removeDomain(id: Int)
    suspend fun updateDevApi(devApi: DevApi)

    /** The subscription plan that the panel's override picks (debugpanel.subscription). */
    fun observeSelectedPlan(): Flow<Int>
    suspend fun selectPlan(plan: Int)

    /** The Shield state that the panel's override picks (debugpanel.shieldsubscription, app.shield.debug). */
    fun shieldTierFlow(): Flow<Int>
    fun destinationFlow(): Flow<Int>
    suspend fun setShieldTier(tier: Int)
    fun shieldSubscribedFlow(): Flow<Boolean>
    fun debugFunctionalFlag(): Flow<Boolean>
    suspend fun setShieldSubscribed(subscribed: Boolean)
    suspend fun navigateTo(destination: AntivirusDestination)
}
