package app.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import locals.LocalAppTheme
import com.ralvidor.connect.R
import theme.AppTheme

/**
 * Passes the theme from LocalAppTheme at the call site, so this must run inside a composition that
 * provides it.
 */
@Composable
fun CreateTurnOffBatteryOptimizationStillOnDialog(
    instruction: () -> Unit,
    onDismissAction: () -> Unit,
    caption: String
) {
    BatteryStillOnDialog(
        LocalAppTheme.current,
        onDismissAction,
        instruction,
        caption
    )
}

/**
 * The theme defaults to LocalAppTheme.current, read where this composable is called, so callers
 * only pass one to override it.
 */
@Composable
fun createDeleteInfectedFilesDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    onDismissAction: () -> Unit,
    theme: AppTheme = LocalAppTheme.current
) {
    DefaultDialogTwoButtons(
        stringResource(id = R.string.threats_detected),
        stringResource(id = R.string.delete_infected_files_message),
        stringResource(id = R.string.ok),
        stringResource(id = R.string.cancel),
        onDismissAction,
        onNegativeAction,
        onPositiveAction,
        theme
    )
}

@Composable
fun CreateTurnOffBatteryOptimizationVpnDialog(action: Map<String, () -> Unit>) {
    VpnDialog(
        LocalAppTheme.current,
        action
    )
}

@Composable
fun createDeleteVirusDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    onDismissAction: () -> Unit = {},
    theme: AppTheme = LocalAppTheme.current
) {
    // Strings are resolved through stringResource during composition, so they follow the current
    // configuration, such as locale.
    val title = stringResource(id = R.string.delete_virus_title)
    val message = stringResource(id = R.string.delete_virus_message)
    val cancelText = stringResource(id = R.string.cancel)
    val okText = stringResource(id = R.string.ok)
    DefaultDialogTwoButtons(
        title,
        message,
        okText,
        cancelText,
        onDismissAction,
        onPositiveAction,
        onNegativeAction,
        theme
    )
}

/**
 * The one button runs onPositiveAction; dismissal runs onDismissAction, a no-op unless given.
 */
@Composable
fun showNoPaidSubscriptionDialog(
    onPositiveAction: () -> Unit,
    onDismissAction: () -> Unit = {},
) {
    DefaultDialogOneButton(
        title = stringResource(id = R.string.buy_premium),
        text = stringResource(id = R.string.no_premium_message),
        positiveButtonText = stringResource(id = R.string.buy),
        onDismissAction = onDismissAction,
        positiveAction = onPositiveAction
    )
}
