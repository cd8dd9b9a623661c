package app.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.ralvidor.connect.R
import themes.DefaultAppTheme
import locals.LocalAppTheme
import theme.AppTheme

/**
 * osName fills the placeholder in both the title and the message. close is wired to two of the
 * three callback slots and open to only one.
 */
@Composable
fun showSpecialDeviceOsDialog(
    appliedTheme: AppTheme, osName: String, open: () -> Unit,
    close: () -> Unit
) {
    val title: String = stringResource(R.string.special_os_detected, osName)
    val message: String =
        stringResource(R.string.special_os_description_unix, osName)
    val positiveActionLabel: String = stringResource(R.string.exit)
    val negativeActionLabel: String = stringResource(R.string.continue_play_store_version)
    defaultDialogTwoButtons(
        title,
        message,
        positiveActionLabel,
        negativeActionLabel,
        close,
        open,
        close,
        appliedTheme
    )
}

// A ConstantsProvider theme is replaced by a fresh ConstantsImpl; any other theme is kept.
private fun resolveTheme(theme: AppTheme): AppTheme {
    return if (theme is ConstantsProvider) DefaultAppTheme() else theme
}

/**
 * onDismissAction defaults to a no-op, so dismissing does nothing unless a handler is supplied.
 */
@Composable
fun showStoragePermissionWithPathDialog(
    onPositiveAction: () -> Unit, onNegativeAction: () -> Unit,
    onDismissAction: () -> Unit = {}, appliedTheme: AppTheme = LocalAppTheme.current
) {
    val title: String = stringResource(R.string.storage_permission_with_path)
    val message: String = stringResource(R.string.select_new_directory_in_settings)
    val positiveActionLabel: String = stringResource(R.string.settings)
    val negativeActionLabel: String = stringResource(R.string.cancel)
    defaultDialogTwoButtons(
        title,
        message,
        negativeActionLabel,
        positiveActionLabel,
        onDismissAction,
        onNegativeAction,
        onPositiveAction,
        appliedTheme
    )
}

private fun themeValue(state: State<AppTheme>): AppTheme {
    return state.value
}

/**
 * Both actions default to no-ops, so a caller may omit either.
 */
@Composable
fun showCreateAccountDialog(
    onNegativeAction: () -> Unit = {}, onPositiveAction: () -> Unit = {}
) {
    showDefaultDialogOneButton(
        stringResource(R.string.dialog_title_account_creation),
        stringResource(R.string.dialog_content_account_creation),
        buttonText = stringResource(R.string.button_text_create_account),
        onPositiveAction = onPositiveAction,
        onNegativeAction = onNegativeAction
    )
}

@Composable
fun showAddToFavoriteDialog(
    cancel: () -> Unit, add: () -> Unit,
    theme: AppTheme
) {
    // cancel fills two callback slots and add only one, so just one path adds the item.
    defaultDialogTwoButtons(
        stringResource(R.string.warning),
        stringResource(R.string.do_you_want_to_add_item_to_favorite),
        stringResource(R.string.cancel),
        stringResource(R.string.add),
        cancel,
        add,
        cancel,
        theme
    )
}

@Composable
fun showPaymentFailedGracePeriodDialog(
    actionsMap: Map<String?, () -> Unit?>
) {
    // The theme is read from the composition local where this dialog is composed. Keys in
    // actionsMap may be null.
    val localAppTheme: AppTheme = LocalAppTheme.current
    FailedPaymentGracePeriod(localAppTheme, actionsMap)
}

@Composable
fun showSwitchToAnnualPlanDialog(
    price: String, close: () -> Unit,
    subscribe: () -> Unit
) {
    val localAppTheme: AppTheme = LocalAppTheme.current
    SwitchToAnnualPlan(
        localAppTheme,
        price,
        close,
        subscribe
    )
}

/**
 * With no theme given, each call builds a new DefaultDialogModifier rather than reading
 * LocalAppTheme.
 */
@Composable
fun showCancelSubscriptionDialog(
    appliedTheme: AppTheme = DefaultAppTheme(), onDismissAction: () -> Unit = {},
    onConfirmAction: () -> Unit = {}
) {
    // usePlatformDefaultWidth = false lifts the platform width limit, so cancelSubscriptionContent
    // decides the dialog width.
    Dialog(
        onDismissRequest = onDismissAction,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Dismissing runs only onDismissAction; onConfirmAction goes to the content alone.
        cancelSubscriptionContent(appliedTheme, onConfirmAction)
    }
}

@Composable
fun showResetSettingsDialog(
    onPositiveAction: () -> Unit, onDismissAction: () -> Unit,
    onNegativeAction: () -> Unit, appliedTheme: AppTheme = LocalAppTheme.current
) {
    val title: String = stringResource(R.string.reset_settings)
    val message: String = stringResource(R.string.reset_settings_description)
    val negativeActionLabel: String = stringResource(R.string.cancel)
    val positiveActionLabel: String = stringResource(R.string.reset)
    defaultDialogTwoButtons(
        title,
        message,
        negativeActionLabel,
        positiveActionLabel,
        onDismissAction,
        onPositiveAction,
        onNegativeAction,
        appliedTheme
    )
}
