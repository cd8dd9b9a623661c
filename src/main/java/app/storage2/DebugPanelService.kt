package app.storage2

import app.error.AuthFailure
import app.error.AutoConnectRequest
import cloaking.CloakingGateway
import app.result2.AppResult
import app.debug.config.CloakingConfigs
import debugpanel.DebugPanelGateway
import debugpanel.DebugPanelHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Service that stores a fixed list of experiment configurations in the debug panel.
 *
 * Process:
 * 1) Registers a callback with [CloakingGateway.fetchExperiments].
 * 2) When the callback delivers the flag values, the fixed experiment configs are
 *    written to the debug panel gateway on [coroutineScope].
 *
 * @property cloakingGateway Provides access to feature flags via [CloakingGateway.fetchExperiments].
 * @property debugPanelGateway Receives the experiment configs.
 * @property coroutineScope Scope in which the configs are written.
 */
class DebugPanelService(
    private val cloakingGateway: CloakingGateway,
    private val debugPanelGateway: DebugPanelGateway,
    private val coroutineScope: CoroutineScope = CoroutineScope(
        Dispatchers.IO.limitedParallelism(5)
    )
) : DebugPanelHandler() {

    /**
     * Handles the request by delegating to [observeExperimentChanges].
     *
     * @param request Request used to kick off the flag callback.
     * @return The result produced by [observeExperimentChanges].
     */
    override suspend fun handle(request: AutoConnectRequest): AppResult<AuthFailure> =
        observeExperimentChanges(request)

    /**
     * Registers a flag callback that writes the fixed experiment configs to the debug panel.
     *
     * @param request Request used to kick off the flag callback.
     * @return An [AppResult], returned without waiting for the callback.
     */
    protected suspend fun observeExperimentChanges(request: AutoConnectRequest): AppResult<AuthFailure> {
        // Nothing is written until fetchExperiments invokes this lambda. If it never does, this service
        // writes no configs.
        cloakingGateway.fetchExperiments { it ->
            val experimentGatewayValues = it
            applyExperiments(experimentGatewayValues)
        }
        // This returns right after the callback is registered. The result, always built from
        // AuthFailure(), says nothing about whether the configs were written.
        return createResult(
            AuthFailure()
        )
    }

    /**
     * This runs on whatever thread fetchExperiments calls back on. It only builds the list and hands the
     * write to coroutineScope, so that thread never waits on the gateway.
     */
    private fun applyExperiments(
        experimentGatewayValues: Map<String, Any?>,
    ) {

        // The list is rebuilt on every callback with the same twelve entries, all with isLocked
        // false. vee_test_pro_basic is the only entry with a second variant, given through
        // variantValues.
        val fixedConfig: List<CloakingConfigs> =
            listOf(
                CloakingConfigs(
                    title = "is close subscription",
                    controlValue = "false",
                    testValue = "true",
                    selected = "false",
                    isChangedByDebugPanel = false
                ),
                CloakingConfigs(
                    title = "is_disabled_button",
                    controlValue = "false",
                    testValue = "true",
                    selected = "false",
                    isChangedByDebugPanel = false
                ),
                CloakingConfigs(
                    title = "show_native_rate_us",
                    controlValue = "true",
                    testValue = "false",
                    selected = "true",
                    isChangedByDebugPanel = false
                ),
                CloakingConfigs(
                    title = "grace_period",
                    controlValue = "no_grace_period",
                    testValue = "is_grace_period",
                    selected = "no_grace_period",
                    isChangedByDebugPanel = false
                ),
                CloakingConfigs(
                    title = "vea_ad_block",
                    controlValue = "ve_ad_block_vpn_settings",
                    testValue = "ve_ad_block_main_screen",
                    selected = "ve_ad_block_vpn_settings",
                    isChangedByDebugPanel = false
                ),
                CloakingConfigs(
                    title = "vea_1st_paywall_weekly_trial",
                    controlValue = "vea_1st_paywall_weekly_trial_control",
                    testValue = "vea_1st_paywall_weekly_trial_test",
                    selected = "vea_1st_paywall_weekly_trial_control",
                    isChangedByDebugPanel = false
                ),
                CloakingConfigs(
                    title = "vee_winback_paywall_01",
                    controlValue = "vee_winback_paywall_01_control",
                    testValue = "vee_winback_paywall_01_test",
                    selected = "vee_winback_paywall_01_control",
                    isChangedByDebugPanel = false
                ),
                CloakingConfigs(
                    title = "vea_switch_plan_screen",
                    controlValue = "vea_switch_plan_screen_off",
                    testValue = "vea_switch_plan_screen_on",
                    selected = "vea_switch_plan_screen_off",
                    isChangedByDebugPanel = false
                ),
                CloakingConfigs(
                    title = "vee_test_pro_basic",
                    controlValue = "vee_pro_basic_control",
                    testValue = "vee_pro_basic_test1",
                    selected = "vee_pro_basic_control",
                    isChangedByDebugPanel = false,
                    additionalTestValues = listOf(
                        "vee_pro_basic_test2"
                    )
                ),
                CloakingConfigs(
                    title = "vea_12_onboarding",
                    controlValue = "vea_12_onboarding_control",
                    testValue = "vea_12_onboarding_test",
                    selected = "vea_12_onboarding_control",
                    isChangedByDebugPanel = false
                ),
                CloakingConfigs(
                    title = "freemium",
                    controlValue = "freemium_control",
                    testValue = "freemium_test",
                    selected = "freemium_control",
                    isChangedByDebugPanel = false
                ),
                CloakingConfigs(
                    title = "vea_13_paywall",
                    controlValue = "vea_13_paywall_control",
                    testValue = "vea_13_paywall_test",
                    selected = "vea_13_paywall_control",
                    isChangedByDebugPanel = false
                )
            )

        // The write is launched rather than awaited, so the callback returns before it finishes.
        // With the default scope, at most five such writes run at once on Dispatchers.IO. Each
        // carries the same list, so the order they finish in does not change what is passed.
        coroutineScope.launch {
            // The default scope holds a plain Job, so an exception thrown here cancels that scope,
            // and later launches from it do not run.
            debugPanelGateway.setCloakingConfigs(fixedConfig)
        }
    }
}
