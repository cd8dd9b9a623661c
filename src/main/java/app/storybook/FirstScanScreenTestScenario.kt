package app.storybook

import app.theme4.SnackbarState

/**
 * Represents a test scenario for the FirstScanScreen.
 *
 * @param name The name of the scenario.
 * @param snackbar The configuration for the Snackbar.
 */
data class FirstScanScreenTestScenario(
    val name: String,
    val snackbar: SnackbarState,
)
