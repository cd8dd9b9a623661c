/*
 * Data for one test case of the offer screen: its content state, snackbar and compact layout flag.
 */
package app.storybook

import cancelflow.LtoOfferViewModel
import app.theme4.SnackbarState

data class NewLTOScreenTestScenario(
    val name: String,
    val state: LtoOfferViewModel.Content,
    val snackBarState: SnackbarState,
    val compactScreen: Boolean,
)
