/*
 * Suspends while feeding every trial-seconds value from the subscription view model to a
 * StatusCollector.
 */
package com.main.presentation

internal suspend inline fun collectEighthFlowCoroutine(fragment: MainFragment) {
    fragment.callGetSubscriptionViewModel().trialSecondsFlow.collect(StatusCollector(fragment))
}
