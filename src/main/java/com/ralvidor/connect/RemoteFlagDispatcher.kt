package com.ralvidor.connect

import app.locale.LocaleUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RemoteFlagDispatcher(
    private val flags: Map<String, String>,
    private val viewModel: MainViewModel,
) {
    fun dispatch(scope: CoroutineScope) {
        // Each known flag is applied in its own coroutine; some only when the gate allows it.
        for ((key, value) in flags) {
            when (key) {
                "vea_12_onboarding" -> scope.launch { viewModel.applyOnboardingTestAsync(value) }
                "vee_winback_paywall_01" -> if (LocaleUtils.isEligible()) scope.launch { viewModel.applyWinbackTestAsync(value) }
                "vee_test_pro_basic" -> if (LocaleUtils.isEligible()) scope.launch { viewModel.applyProTestAsync(value) }
                "is_disabled_button" -> if (LocaleUtils.isEligible()) scope.launch { viewModel.setAutoConnectAsync(value) }
                "show_native_rate_us" -> if (LocaleUtils.isEligible()) scope.launch { viewModel.setCloakingAsync(value) }
                "vea_13_paywall" -> scope.launch { viewModel.applyPaywallTestAsync(value) }
            }
        }
    }
}
