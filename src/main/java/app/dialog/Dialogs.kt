package app.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.window.Dialog
import locals.LocalAppTheme
import com.ralvidor.connect.R
import theme.AppTheme
import app.theme4.Dimens
import app.theme4.TextStyles
import themes.AlternativeAppTheme
import themes.CustomAppTheme
import themes.DefaultAppTheme
import unnamed.TextComposables
import androidx.compose.runtime.State
import androidx.compose.ui.window.DialogProperties

@Composable
fun CreateCopyDialog(map: Map<String, () -> Unit> = emptyMap()) {
    val theme = LocalAppTheme.current
    // Keyed on the map instance, so passing a new map rebuilds all four lookups. Passing an equal
    // map that is a different instance also rebuilds them.
    val closeAction by remember(map) { derivedStateOf { map["close"] } }
    val copyAction by remember(map) { derivedStateOf { map["copy"] } }
    val selectAction by remember(map) { derivedStateOf { map["select text"] } }
    val reportAction by remember(map) { derivedStateOf { map["report"] } }
    // remember has no key and derivedStateOf reads no state here, so the theme is resolved once
    // when the dialog enters composition. A later change of LocalAppTheme does not reach it while
    // the dialog is shown.
    val dialogTheme by remember { derivedStateOf { if (theme is CustomAppTheme) DefaultAppTheme() else theme } }
    Box(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
        // Without a "close" entry, back press and outside taps call an empty lambda, and the
        // dialog stays open until the caller removes it.
        Dialog(onDismissRequest = closeAction ?: {}) {
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .background(
                        colorResource(dialogTheme.backgroundColor),
                        RoundedCornerShape(Dimens.dialogCornerRadius)
                    )
                    .padding(
                        horizontal = Dimens.dialogPaddingHorizontal,
                        vertical = Dimens.dialogPaddingVertical
                    )
            ) {
                // A missing action still leaves the row clickable, but the click does nothing.
                // This applies to all three rows.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = copyAction ?: {}),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        ImageVector.vectorResource(dialogTheme.copyIcon),
                        "",
                        tint = colorResource(dialogTheme.contentColor)
                    )
                    // The icon-to-text gap reuses the dialog's horizontal padding, so changing
                    // that padding also moves the labels.
                    Spacer(Modifier.width(Dimens.dialogPaddingHorizontal))
                    TextComposables.StyledText(
                        stringResource(R.string.copyLabel),
                        colorResource(dialogTheme.contentColor),
                        TextStyles.dialogText,
                        lineHeight = Dimens.dialogTextLineHeight
                    )
                }
                Spacer(Modifier.height(Dimens.dialogItemSpacing))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = selectAction ?: {}),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        ImageVector.vectorResource(dialogTheme.selectTextIcon),
                        "",
                        tint = colorResource(dialogTheme.contentColor)
                    )
                    Spacer(Modifier.width(Dimens.dialogPaddingHorizontal))
                    TextComposables.StyledText(
                        stringResource(R.string.selectTextLabel),
                        colorResource(dialogTheme.contentColor),
                        TextStyles.dialogText,
                        lineHeight = Dimens.dialogTextLineHeight
                    )
                }
                Spacer(Modifier.height(Dimens.dialogItemSpacing))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = reportAction ?: {}),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        ImageVector.vectorResource(dialogTheme.reportIcon),
                        "",
                        tint = colorResource(dialogTheme.contentColor)
                    )
                    Spacer(Modifier.width(Dimens.dialogPaddingHorizontal))
                    TextComposables.StyledText(
                        stringResource(R.string.reportLabel),
                        colorResource(dialogTheme.contentColor),
                        TextStyles.dialogText,
                        lineHeight = Dimens.dialogTextLineHeight
                    )
                }
            }
        }
    }
}

@Composable
fun CreateTurnOnLocationTrackingDialog(cancel: () -> Unit, turnOn: () -> Unit) {
    // As with the copy dialog, the unkeyed remember fixes the substituted theme at first
    // composition.
    val theme = LocalAppTheme.current
    // The alternative theme is replaced by the default one for this dialog
    val dialogTheme by remember {
        derivedStateOf { if (theme is AlternativeAppTheme) DefaultAppTheme() else theme }
    }
    EnableGpsDialog(turnOn, cancel, dialogTheme)
}

/**
 * The theme defaults to the current LocalAppTheme but can be overridden by the caller.
 */
@Composable
fun createDisableRealimeProtectionDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    onDismissAction: () -> Unit,
    theme: AppTheme = LocalAppTheme.current
) {
    // The callbacks go in dismiss, negative, positive order, which is the reverse of this
    // function's parameters. Swapping them would bind the wrong buttons without any compile error.
    DefaultDialogTwoButtons(
        stringResource(R.string.disableProtectionTitle),
        stringResource(R.string.disableProtectionMessage),
        stringResource(R.string.disableProtectionPositive),
        stringResource(R.string.disableProtectionNegative),
        onDismissAction,
        onNegativeAction,
        onPositiveAction,
        theme,
    )
}

@Composable
fun showOutSlotDialog(
    actionsMap: Map<String, () -> Unit>,
    onDismiss: () -> Unit = {},
) {
    // All three keys are required and are matched as exact strings. A missing one throws during
    // composition instead of showing a partial dialog.
    val onBuyMoreClick = actionsMap["vpn no slot buy more"]
        ?: throw Exception("Vpn No Slots Buy More Action did not pass")
    val onLogOutClick = actionsMap["vpn no slot log out"]
        ?: throw Exception("Vpn No Slots Log Out Action did not pass")
    val onManageDeviceClick = actionsMap["vpn no slot manage devices"]
        ?: throw Exception("Vpn No Slots Manage Devices Action did not pass")
    VpnOutOfSlotsDialog(
        onDismissAction = onDismiss,
        buyMoreSlotsAction = onBuyMoreClick,
        logOutOtherDeviceAction = onLogOutClick,
        manageDevicesAction = onManageDeviceClick
    )
}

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
    DefaultDialogTwoButtons(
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
    return if (theme is CustomAppTheme) DefaultAppTheme() else theme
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
    DefaultDialogTwoButtons(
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
    DefaultDialogOneButton(
        stringResource(R.string.dialog_title_account_creation),
        stringResource(R.string.dialog_content_account_creation),
        positiveButtonText = stringResource(R.string.button_text_create_account),
        onDismissAction = onNegativeAction,
        positiveAction = onPositiveAction
    )
}

@Composable
fun showAddToFavoriteDialog(
    cancel: () -> Unit, add: () -> Unit,
    theme: AppTheme
) {
    // cancel fills two callback slots and add only one, so just one path adds the item.
    DefaultDialogTwoButtons(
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
    FailedPaymentGracePeriod(localAppTheme, actionsMap as Map<String, () -> Unit>)
}

@Composable
fun showSwitchToAnnualPlanDialog(
    price: String, close: () -> Unit,
    subscribe: () -> Unit
) {
    val localAppTheme: AppTheme = LocalAppTheme.current
    SwitchToAnnualPlanDialog(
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
    DefaultDialogTwoButtons(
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
