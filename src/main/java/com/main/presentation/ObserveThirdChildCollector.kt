/*
 * Sends connection durations to the subscription banner component, but only while the cheekyMonkey
 * flag is enabled.
 */
package com.main.presentation

import flags.FeatureFlags
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveThirdChildCollector(private val fragment: MainFragment) : FlowCollector<Long> {
    override suspend fun emit(value: Long) = emitDuration(value)

    suspend fun emitDuration(it: Long) {
        // Zero or negative durations are skipped, so the component's shown duration stays
        // unchanged for them.
        if (it > 0 && FeatureFlags.isEnabled("cheekyMonkey")) {
            fragment.binding.subscriptionBannerComponent.setDuration(it)
        }
    }
}
