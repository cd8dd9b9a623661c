package app.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.ralvidor.connect.R
import theme.AppTheme
import themes.DarkTheme
import themes.LightTheme
import locals.LocalAppTheme

/**
 * Dismissing defaults to a no-op, so closing without the button runs no callback.
 */
@Composable
fun showExpiredSubscriptionDialog(
    onPositiveAction: () -> Unit,
    onDismissAction: () -> Unit = {},
) {
    DefaultDialogOneButton(
        title = stringResource(R.string.offer_expired_remind_later_title),
        text = stringResource(R.string.time_to_renew_your_subscription),
        positiveButtonText = stringResource(R.string.remind_later_button),
        onDismissAction = onDismissAction,
        positiveAction = onPositiveAction
    )
}

@Composable
fun CreateAdBlockNeedVpnDialog(actionsMap: Map<String, () -> Unit>) {
    AdBlockNeedsVpnDialog(LocalAppTheme.current, actionsMap)
}

@Composable
fun CreateSuccessfulPaymentUpdateDialog(onDismissAction: () -> Unit) {
    UpdatedPayment(LocalAppTheme.current, onDismissAction)
}

@Composable
fun createDeleteAllVirusDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    onDismissAction: () -> Unit = {},
    theme: AppTheme = LocalAppTheme.current
) {
    DefaultDialogTwoButtons(
        stringResource(R.string.delete_all_virus),
        stringResource(R.string.all_threats_will_be_removed),
        stringResource(R.string.no),
        stringResource(R.string.yes),
        onDismissAction,
        onPositiveAction,
        onNegativeAction,
        theme
    )
}

@Composable
fun createDeleteInfectedFileDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    onDismissAction: () -> Unit,
    theme: AppTheme = LocalAppTheme.current
) {
    // The dialog's negative action is passed in the positive slot and vice versa.
    DefaultDialogTwoButtons(
        stringResource(R.string.delete_infected_file),
        stringResource(R.string.do_you_want_to_delete_this_file),
        stringResource(R.string.yes),
        stringResource(R.string.delete_infected_file_negative_button),
        onDismissAction,
        onNegativeAction,
        onPositiveAction,
        theme
    )
}

@Composable
fun createCloseBrabeRelScreenDialog(
    onNegativeAction: () -> Unit,
    onDismissAction: () -> Unit,
    onPositiveAction: () -> Unit,
    theme: AppTheme = LocalAppTheme.current
) {
    // Callbacks go in the order dismiss, positive, negative, as in the other two-button dialogs,
    // not in the order the parameters are declared.
    DefaultDialogTwoButtons(
        stringResource(R.string.close_dialog_title),
        stringResource(R.string.close_dialog_content),
        stringResource(R.string.another_time),
        stringResource(R.string.upgrade_to_premium),
        onDismissAction,
        onPositiveAction,
        onNegativeAction,
        theme
    )
}

@Composable
fun CreateTurnOffBatteryOptimizationAntivirusDialog(action: Map<String, () -> Unit>) {
    AntivirusDialog(LocalAppTheme.current, action)
}

@Composable
fun CreateSpecialDeviceOSDialog(
    osName: String,
    close: () -> Unit,
    open: () -> Unit
) {
    val appTheme = LocalAppTheme.current
    // The dark theme is replaced by the light one for this dialog.
    val dialogTheme by remember {
        // remember has no key, so the theme picked on first composition is kept while this dialog
        // stays in composition. Any theme that is not a DarkTheme is used unchanged.
        derivedStateOf<AppTheme> { if (appTheme is DarkTheme) LightTheme() else appTheme }
    }
    showSpecialDeviceOsDialog(dialogTheme, osName, open, close)
}

@Composable
fun CreateAddPointToFavoriteDialog(
    cancel: () -> Unit,
    add: () -> Unit
) {
    val appTheme = LocalAppTheme.current
    // The dark theme is replaced by the light one for this dialog.
    val dialogTheme by remember {
        // Same rule as the OS dialog: the theme is picked once on first composition, and any theme
        // that is not a DarkTheme is used unchanged.
        derivedStateOf<AppTheme> { if (appTheme is DarkTheme) LightTheme() else appTheme }
    }
    showAddToFavoriteDialog(cancel, add, dialogTheme)
}

@Composable
fun CreateCancelSubscriptionDialog(
    onDismissAction: () -> Unit,
    onPositiveAction: () -> Unit
) {
    val appTheme = LocalAppTheme.current
    // The light theme is replaced by the dark one for this dialog.
    val dialogTheme by remember {
        // Picked once on first composition. Any theme that is not a LightTheme is used unchanged.
        derivedStateOf<AppTheme> { if (appTheme is LightTheme) DarkTheme() else appTheme }
    }
    showCancelSubscriptionDialog(dialogTheme, onDismissAction, onPositiveAction)
}
