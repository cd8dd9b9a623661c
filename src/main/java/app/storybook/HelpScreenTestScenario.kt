/*
 * Module-internal named state holding a nullable version and snackbar state.
 */
package app.storybook

import app.theme4.SnackbarState

internal data class HelpScreenTestScenario(
    val name: String,
    val version: String?,
    val snackbarState: SnackbarState
)
