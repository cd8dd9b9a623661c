/*
 * Bundles one named set of account-screen inputs for a storybook scenario; defaulted fields let a
 * scenario set only what differs.
 */
package app.storybook

import app.theme4.SnackbarState
import auth2.Code
import shieldstate.LoadingShieldState

internal data class AccountScreenTestScenario(
    val name: String,
    val vpnSubscriptionState: Code,
    val shieldSubscriptionState: LoadingShieldState,
    val isUserGuest: Boolean,
    val snackbarState: SnackbarState = SnackbarState.EMPTY,
    val switchToAnnual: Boolean = false,
    val annualPlanPrice: String = "$99.99/year",
    val vpnSlotInfo: String = "3/6 devices used",
)
