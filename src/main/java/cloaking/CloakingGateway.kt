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

    /** Members that the first paywall calls: the free mode offered beside the plans, a purchase restore under way, the account's registration. */
    fun freemiumMode(): Flow<Boolean>
    fun restoreInProgress(): Flow<Boolean>
    suspend fun setRegistered(registered: Boolean)

    /** The server's answer. */
    data class CloakingDecision(val enabled: Boolean)
}
