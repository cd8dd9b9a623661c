package cloaking

import app.preferences.PreferenceStore
import app.result2.AppResult
import app.result2.Success
import debugpanel.DebugPanelGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.koin.dsl.module

/**
 * The cloaking state in its own preference store, one key a member. No cloaking service is in the
 * tree to ask, so a decision is the one stored (none yet: off); each flag but the review's is off
 * until it is set.
 */
class CloakingRepository(
    private val preferenceStore: PreferenceStore,
    private val debugPanelGateway: () -> DebugPanelGateway? = { null },
) : CloakingGateway {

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

    /**
     * The groups come from the remote config service (Firebase), which is not in the tree: no
     * experiment has a group, so the app keeps each one's control behaviour. The debug panel's
     * gateway (none but in the flavour with the panel) hands the experiments that the panel sets, as
     * debug/remoteconfig's gateway reads them: each one's pick, or its control value where the pick
     * is none of its values.
     */
    override fun fetchExperiments(action: (Map<String, String>) -> Unit) {
        val gateway = debugPanelGateway() ?: return action(emptyMap())
        CoroutineScope(Dispatchers.IO).launch {
            action(gateway.overriddenConfigs().first().associate { c -> c.title to (c.getAllValues().firstOrNull { it == c.selected } ?: c.controlValue) })
        }
    }

    override fun fetchValue(key: String, action: (String?) -> Unit) {
        val gateway = debugPanelGateway() ?: return action(null)
        CoroutineScope(Dispatchers.IO).launch {
            val config = gateway.overriddenConfigs().first().firstOrNull { it.title == key }
            action(config?.getAllValues()?.firstOrNull { it == config.selected } ?: config?.controlValue)
        }
    }

    override suspend fun setProBasicTestGroup(group: String) = preferenceStore.putValue(PRO_BASIC_GROUP, group)
    override fun observeProductId(): Flow<String?> = preferenceStore.getString(PRO_BASIC_GROUP)
    override suspend fun setOnboardingTestEnabled(enabled: Boolean) = preferenceStore.putValue(ONBOARDING_TEST, enabled)
    override suspend fun setPaywallTestEnabled(enabled: Boolean) = preferenceStore.putValue(PAYWALL_TEST, enabled)
    override suspend fun setWinbackPaywallTestEnabled(enabled: Boolean) = preferenceStore.putValue(WINBACK_TEST, enabled)
    override suspend fun setOrganicUser(organic: Boolean) = preferenceStore.putValue(ORGANIC_USER, organic)
    override suspend fun setFreemiumDeeplink(freemium: Boolean) = preferenceStore.putValue(FREEMIUM_DEEPLINK, freemium)
    override fun savedDeeplink(): Flow<String?> = preferenceStore.getString(SAVED_DEEPLINK)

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
        const val PRO_BASIC_GROUP = "pro_basic_test_group"
        const val ONBOARDING_TEST = "onboarding_test_enabled"
        const val PAYWALL_TEST = "paywall_test_enabled"
        const val WINBACK_TEST = "winback_paywall_test_enabled"
        const val ORGANIC_USER = "organic_user"
        const val FREEMIUM_DEEPLINK = "freemium_deeplink"
        const val SAVED_DEEPLINK = "saved_deeplink"
    }
}

/** The gateway as VeepnApplication loads it. */
val cloakingModule = module {
    single<CloakingGateway> {
        CloakingRepository(get<app.preferences.PreferenceStoreProvider>().createPreferenceStore(get(), "cloaking_prefs", false)) {
            getOrNull<DebugPanelGateway>()
        }
    }
    factory<usecase.CloakingFlowUseCaseBase> { cloaking.usecase.CloakingFlowUseCase(get()) }
}
