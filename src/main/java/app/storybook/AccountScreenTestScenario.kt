package app.storybook

import app.theme4.SnackbarState
import auth2.Code
import y10.LoadingShieldState

/**
 * Only name, both subscription states and userGuest are required; the rest have defaults, snackbar
 * being EMPTY.
 */
internal data class AccountScreenTestScenario(
    val name: String,
    val vpnSubscriptionState: Code,
    val shieldSubscriptionState: LoadingShieldState,
    val userGuest: Boolean,
    val snackbar: SnackbarState = SnackbarState.EMPTY,
    val showSwitchToAnnual: Boolean = false,
    val annualPlanPrice: String = "$99.99/year",
    val vpnSlotInfo: String = "3/6 devices used",
)
