/*
 * Bundles the fixed inputs for one named second-step paywall preview case as plain data.
 */
package app.storybook

import app.theme4.SnackbarState

data class SecondStepPaywallTestScenario(
    val name: String,
    val isSmallScreen: Boolean,
    val isFreemium: Boolean,
    val snackbarState: SnackbarState,
    val restore: Boolean,
    val price: String,
    val subscriptionStartData: String,
)
