package cloaking

import app.preferences.PreferenceStore
import app.result2.AppResult
import app.result2.Success
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.koin.dsl.module

/**
 * The cloaking state in its own preference store, one key a member. No cloaking service is in the
 * tree to ask, so a decision is the one stored (none yet: off); each flag but the review's is off
 * until it is set.
 */
class CloakingRepository(private val preferenceStore: PreferenceStore) : CloakingGateway {

    override suspend fun getCloakingDecision(): AppResult<CloakingGateway.CloakingDecision> =
        Success(CloakingGateway.CloakingDecision(isCloakingEnabled().first()))

    override suspend fun getCloakingFlowDecision(): AppResult<CloakingGateway.CloakingDecision> =
        Success(CloakingGateway.CloakingDecision(cloakingStarted().first()))

    override suspend fun applyCloaking(enabled: Boolean) = preferenceStore.putValue(CLOAKING_ENABLED, enabled)
    override suspend fun applyCloakingFlow(enabled: Boolean) = preferenceStore.putValue(CLOAKING_FLOW, enabled)
    override fun isCloakingEnabled(): Flow<Boolean> = flag(CLOAKING_ENABLED)
    override fun cloakingStarted(): Flow<Boolean> = flag(CLOAKING_FLOW)

    /** The remote flag show_native_rate_us, on by default (its control value). */
    override fun isInAppReviewAllowed(): Flow<Boolean> = preferenceStore.getBoolean(IN_APP_REVIEW).map { it ?: true }

    override fun freemiumMode(): Flow<Boolean> = flag(FREEMIUM_MODE)
    override fun restoreInProgress(): Flow<Boolean> = flag(RESTORE_IN_PROGRESS)
    override suspend fun setRegistered(registered: Boolean) = preferenceStore.putValue(REGISTERED, registered)
    override suspend fun setLoggedIn(loggedIn: Boolean) = preferenceStore.putValue(LOGGED_IN, loggedIn)
    override fun isPaidFlow(): Flow<Boolean> = flag(PAID)
    override fun enabledFlow(): Flow<Boolean> = flag(COHORT)

    private fun flag(key: String): Flow<Boolean> = preferenceStore.getBoolean(key).map { it ?: false }

    private companion object {
        const val CLOAKING_ENABLED = "cloaking_enabled"
        const val CLOAKING_FLOW = "cloaking_flow_started"
        const val IN_APP_REVIEW = "show_native_rate_us"
        const val FREEMIUM_MODE = "freemium_mode"
        const val RESTORE_IN_PROGRESS = "restore_in_progress"
        const val REGISTERED = "registered"
        const val LOGGED_IN = "logged_in"
        const val PAID = "is_paid"
        const val COHORT = "weekly_price_cohort"
    }
}

/** The gateway as VeepnApplication loads it. */
val cloakingModule = module {
    single<CloakingGateway> {
        CloakingRepository(get<app.preferences.PreferenceStoreProvider>().createPreferenceStore(get(), "cloaking_prefs", false))
    }
}
