package app.storage2

import app.error.AuthFailure
import app.error.AutoConnectRequest
import cloaking.CloakingGateway
import coroutine.request.RequestHandler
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
 * 1) Registers a callback with [CloakingGateway.loadFlags].
 * 2) When the callback delivers the flag values, the fixed experiment configs are
 *    written to the debug panel gateway on [coroutineScope].
 *
 * @property cloakingGateway Provides access to feature flags via [CloakingGateway.loadFlags].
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
    override suspend fun handle(request: RequestHandler.Request2): RequestHandler.RequestResult =
        observeExperimentChanges(request as AutoConnectRequest)

    /**
     * Registers a flag callback that writes the fixed experiment configs to the debug panel.
     *
     * @param request Request used to kick off the flag callback.
     * @return A [RequestHandler.RequestResult], returned without waiting for the callback.
     */
    protected suspend fun observeExperimentChanges(request: AutoConnectRequest): RequestHandler.RequestResult {
        // Nothing is written until loadFlags invokes this lambda. If it never does, this service
        // writes no configs.
        cloakingGateway.loadFlags { it ->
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
     * This runs on whatever thread loadFlags calls back on. It only builds the list and hands the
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
                    configKey = "is close subscription",
                    controlValue = "false",
                    variantValue = "true",
                    lockedValue = "false",
                    isLocked = false
                ),
                CloakingConfigs(
                    configKey = "is_disabled_button",
                    controlValue = "false",
                    variantValue = "true",
                    lockedValue = "false",
                    isLocked = false
                ),
                CloakingConfigs(
                    configKey = "show_native_rate_us",
                    controlValue = "true",
                    variantValue = "false",
                    lockedValue = "false",
                    isLocked = false
                ),
                CloakingConfigs(
                    configKey = "grace_period",
                    controlValue = "no_grace_period",
                    variantValue = "is_grace_period",
                    lockedValue = "no_grace_period",
                    isLocked = false
                ),
                CloakingConfigs(
                    configKey = "vea_ad_block",
                    controlValue = "ve_ad_block_vpn_settings",
                    variantValue = "ve_ad_block_main_screen",
                    lockedValue = "ve_ad_block_vpn_settings",
                    isLocked = false
                ),
                CloakingConfigs(
                    configKey = "vea_1st_paywall_weekly_trial",
                    controlValue = "vea_1st_paywall_weekly_trial_control",
                    variantValue = "vea_1st_paywall_weekly_trial_test",
                    lockedValue = "vea_1st_paywall_weekly_trial_control",
                    isLocked = false
                ),
                CloakingConfigs(
                    configKey = "vee_winback_paywall_01",
                    controlValue = "vee_winback_paywall_01_control",
                    variantValue = "vee_winback_paywall_01_test",
                    lockedValue = "vee_winback_paywall_01_control",
                    isLocked = false
                ),
                CloakingConfigs(
                    configKey = "vea_switch_plan_screen",
                    controlValue = "vea_switch_plan_screen_off",
                    variantValue = "vea_switch_plan_screen_on",
                    lockedValue = "vea_switch_plan_screen_off",
                    isLocked = false
                ),
                CloakingConfigs(
                    configKey = "vee_test_pro_basic",
                    controlValue = "vee_pro_basic_control",
                    variantValue = "vee_pro_basic_test1",
                    lockedValue = "vee_pro_basic_control",
                    isLocked = false,
                    variantValues = listOf(
                        "vee_pro_basic_test2"
                    )
                ),
                CloakingConfigs(
                    configKey = "vea_12_onboarding",
                    controlValue = "vea_12_onboarding_control",
                    variantValue = "vea_12_onboarding_test",
                    lockedValue = "vea_12_onboarding_control",
                    isLocked = false
                ),
                CloakingConfigs(
                    configKey = "freemium",
                    controlValue = "freemium_control",
                    variantValue = "freemium_test",
                    lockedValue = "freemium_control",
                    isLocked = false
                ),
                CloakingConfigs(
                    configKey = "vea_13_paywall",
                    controlValue = "vea_13_paywall_control",
                    variantValue = "vea_13_paywall_test",
                    lockedValue = "vea_13_paywall_control",
                    isLocked = false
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
