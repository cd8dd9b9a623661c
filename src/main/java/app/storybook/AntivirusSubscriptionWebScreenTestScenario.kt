/*
 * Pairs a scenario name with a loading flag and snackbar state.
 */
package app.storybook

import app.theme4.SnackbarState

data class AntivirusSubscriptionWebScreenTestScenario(
    val name: String,
    val loading: Boolean,
    val snackbar: SnackbarState,
)
