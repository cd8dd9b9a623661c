package cloaking

import app.result2.AppResult
import kotlinx.coroutines.flow.Flow

/**
 * The app's cloaked mode: the server decides whether it applies, the decision is stored, and
 * screens read the stored state.
 */
interface CloakingGateway {
    suspend fun getCloakingDecision(): AppResult<CloakingDecision>
    suspend fun getCloakingFlowDecision(): AppResult<CloakingDecision>
    suspend fun applyCloaking(enabled: Boolean)
    suspend fun applyCloakingFlow(enabled: Boolean)
    fun isCloakingEnabled(): Flow<Boolean>
    fun cloakingStarted(): Flow<Boolean>
    fun isInAppReviewAllowed(): Flow<Boolean>

    /**
     * Members that the paywalls call: the free mode offered beside the plans, a purchase restore
     * under way, the account's registration and sign-in, whether the user pays.
     */
    fun freemiumMode(): Flow<Boolean>
    fun restoreInProgress(): Flow<Boolean>
    suspend fun setRegistered(registered: Boolean)
    suspend fun setLoggedIn(loggedIn: Boolean)
    fun isPaidFlow(): Flow<Boolean>
    /** Whether the user is in the cohort that the win-back offer shows weekly prices to. */
    fun enabledFlow(): Flow<Boolean>

    /**
     * The experiments: [fetchExperiments] hands the groups (experiment key to group) to [action],
     * [fetchValue] one experiment's group; the setters keep what the app applies of them and of
     * the install's attribution.
     */
    fun fetchExperiments(action: (Map<String, String>) -> Unit)
    fun fetchValue(key: String, action: (String?) -> Unit)
    suspend fun setProBasicTestGroup(group: String)
    /** The pro/basic test's group that [setProBasicTestGroup] kept (null until one is applied). */
    fun observeProductId(): Flow<String?>
    suspend fun setOnboardingTestEnabled(enabled: Boolean)
    suspend fun setPaywallTestEnabled(enabled: Boolean)
    suspend fun setWinbackPaywallTestEnabled(enabled: Boolean)
    suspend fun setOrganicUser(organic: Boolean)
    suspend fun setFreemiumDeeplink(freemium: Boolean)
    fun savedDeeplink(): Flow<String?>

    /** The server's answer. */
    data class CloakingDecision(val enabled: Boolean)
}
