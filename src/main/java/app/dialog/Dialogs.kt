/*
 * Builds the app's Compose dialogs and routes a DialogState to one of them. AppDialog is the entry
 * point: when show is set, it switches on dialogType and passes the state's callbacks, text and
 * maps to a builder. Many builders here only fetch string resources and forward them, with
 * callbacks and a theme, to shared layouts such as DefaultDialogTwoButtons and
 * DefaultDialogOneButton. Some builders take a map of named actions and look up fixed string keys,
 * so the caller and the builder must use the same keys. Themes come from LocalAppTheme unless a
 * caller passes one, and some dialogs replace a particular theme with a new DefaultAppTheme.
 */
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
import unnamed.StyledText
import androidx.compose.runtime.State
import androidx.compose.ui.window.DialogProperties

/**
 * Draws a menu of three tappable rows: copy, select text and report. Each row runs the map entry
 * under "copy", "select text" or "report", and dismissing the dialog runs "close". For example, a
 * map holding only "copy" gives a dialog whose other two rows and dismissal do nothing.
 */
@Composable
fun CreateCopyDialog(map: Map<String, () -> Unit> = emptyMap()) {
    // Read once per composition from the CompositionLocal; the dialog's own colours and icons come
    // from dialogTheme below, not from this value directly.
    val theme = LocalAppTheme.current
    // Each lookup is cached per map instance and redone only when a different map object is
    // passed. A missing key gives null, and the ?: {} at each use turns that into a control that
    // does nothing.
    val closeAction by remember(map) { derivedStateOf { map["close"] } }
    val copyAction by remember(map) { derivedStateOf { map["copy"] } }
    val selectAction by remember(map) { derivedStateOf { map["select text"] } }
    val reportAction by remember(map) { derivedStateOf { map["report"] } }
    // A CustomAppTheme is swapped for a new DefaultAppTheme so the menu uses that theme's
    // resources. Any other theme is used as it is.
    val dialogTheme by remember { derivedStateOf { if (theme is CustomAppTheme) DefaultAppTheme() else theme } }
    Box(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
        // Compose calls onDismissRequest when the user tries to close the dialog, for example by
        // pressing back or tapping outside. With no "close" entry, that attempt runs an empty
        // lambda.
        Dialog(onDismissRequest = closeAction ?: {}) {
            // The background comes before the padding in the modifier chain, so the rounded
            // background covers the padded area. Swapping the two would leave the padding outside
            // the rounded shape.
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
                // Making the whole full-width row clickable lets a tap on the icon, the gap or the
                // label trigger the same action.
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
                    // The horizontal dialog padding is reused as the gap between the icon and its
                    // label, so this gap changes whenever that dimension changes.
                    Spacer(Modifier.width(Dimens.dialogPaddingHorizontal))
                    StyledText(
                        stringResource(R.string.copyLabel),
                        colorResource(dialogTheme.contentColor),
                        TextStyles.dialogText,
                        lineHeight = Dimens.dialogTextLineHeight
                    )
                }
                // Separates the rows vertically. The same spacing is used between the second and
                // third rows.
                Spacer(Modifier.height(Dimens.dialogItemSpacing))
                // Same layout as the copy row, but it uses the select-text icon, label and action.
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
                    StyledText(
                        stringResource(R.string.selectTextLabel),
                        colorResource(dialogTheme.contentColor),
                        TextStyles.dialogText,
                        lineHeight = Dimens.dialogTextLineHeight
                    )
                }
                Spacer(Modifier.height(Dimens.dialogItemSpacing))
                // Same layout again, for the report icon, label and action.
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
                    StyledText(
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
    val theme = LocalAppTheme.current
    // The alternative theme is replaced by the default one for this dialog
    val dialogTheme by remember {
        derivedStateOf { if (theme is AlternativeAppTheme) DefaultAppTheme() else theme }
    }
    // EnableGpsDialog takes turnOn before cancel, the reverse of this function's own parameter
    // order.
    EnableGpsDialog(turnOn, cancel, dialogTheme)
}

/**
 * Uses LocalAppTheme.current unless the caller passes a theme. The three callbacks are forwarded
 * in the order dismiss, negative, positive, next to the title, message and the two button labels.
 */
@Composable
fun createDisableRealimeProtectionDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    onDismissAction: () -> Unit,
    theme: AppTheme = LocalAppTheme.current
) {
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

/**
 * The three keys below must all be present in actionsMap, and onDismiss defaults to doing nothing.
 */
@Composable
fun showOutSlotDialog(
    actionsMap: Map<String, () -> Unit>,
    onDismiss: () -> Unit = {},
) {
    // A missing entry throws a plain Exception while composing, so the caller must provide all
    // three keys before the dialog is shown.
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

@Composable
fun showSpecialDeviceOsDialog(
    appliedTheme: AppTheme, osName: String, open: () -> Unit,
    close: () -> Unit
) {
    // osName is passed as a format argument to both the title and the description resources.
    val title: String = stringResource(R.string.special_os_detected, osName)
    val message: String =
        stringResource(R.string.special_os_description_unix, osName)
    val positiveActionLabel: String = stringResource(R.string.exit)
    val negativeActionLabel: String = stringResource(R.string.continue_play_store_version)
    // close is passed twice: once as the dismiss handler and once for a button. Dismissing the
    // dialog therefore has the same effect as that button.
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
 * appliedTheme defaults to the composition's current theme, and onDismissAction defaults to doing
 * nothing.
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
 * A single-button dialog. onNegativeAction is used only as the dismiss handler, and both callbacks
 * default to empty lambdas.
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
    // cancel serves both as the dismiss handler and as one button's action, so closing the dialog
    // in any way runs cancel.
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

/**
 * The action values are typed as returning Unit?. The cast below is unchecked: only the map itself
 * is cast, and its entries are not checked at this point.
 */
@Composable
fun showPaymentFailedGracePeriodDialog(
    actionsMap: Map<String?, () -> Unit?>
) {
    val localAppTheme: AppTheme = LocalAppTheme.current
    FailedPaymentGracePeriod(localAppTheme, actionsMap as Map<String, () -> Unit>)
}

/**
 * AppDialog fills price from the state's message text.
 */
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
 * Unlike most builders here, the default theme is a new DefaultAppTheme rather than
 * LocalAppTheme.current.
 */
@Composable
fun showCancelSubscriptionDialog(
    appliedTheme: AppTheme = DefaultAppTheme(), onDismissAction: () -> Unit = {},
    onConfirmAction: () -> Unit = {}
) {
    // usePlatformDefaultWidth = false lets the content set its own width instead of being held to
    // the platform's standard dialog width.
    Dialog(
        onDismissRequest = onDismissAction,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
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

/**
 * Renders at most one dialog, picked by dialogType. Nothing is drawn while show is false, so
 * hiding a dialog means recomposing with show cleared.
 */
// actionsMap holds what the dialog of dialogType takes; the casts below name those maps.
@Suppress("UNCHECKED_CAST")
@Composable
fun AppDialog(dialogState: DialogState) {
    if (dialogState.show) {
        // Branches are chosen only by dialogType. Every branch reads the callbacks it needs from
        // the same state, so a caller must fill the fields that the chosen type uses.
        when (dialogState.dialogType) {
            DialogType.NO_PAID_SUBSCRIPTION -> showNoPaidSubscriptionDialog(
                dialogState.onPositiveAction, dialogState.onDismissAction
            )

            DialogType.EXPIRED_SUBSCRIPTION -> showExpiredSubscriptionDialog(
                dialogState.onPositiveAction, dialogState.onDismissAction
            )

            // The state's dismiss action fills showCreateAccountDialog's onNegativeAction, which
            // that dialog uses only as its dismiss handler.
            DialogType.CREATE_ACCOUNT -> showCreateAccountDialog(
                dialogState.onDismissAction, dialogState.onPositiveAction
            )

            // This cast checks only that actionsMap is a Map; a null map makes it throw. A value
            // of the wrong type fails later, when the entry is read or invoked.
            DialogType.OUT_OF_SLOTS -> showOutSlotDialog(dialogState.actionsMap as Map<String, () -> Unit>, dialogState.onDismissAction)
            DialogType.SECOND_TRIAL -> createSecondTrialDialog(dialogState.onPositiveAction, dialogState.onDismissAction)
            // Only the positive action is passed; the state's dismiss and negative actions are not
            // used for this type.
            DialogType.OFFLINE -> createOfflineDialog(onPositiveAction = dialogState.onPositiveAction)
            DialogType.NOT_AVAILABLE_SS_PROTOCOL -> createNowAvailableSSDialog(
                onPositiveAction = dialogState.onPositiveAction,
                dialogState.onDismissAction
            )

            // For this and every other type wrapped in onNegativeAction?.let, a null
            // onNegativeAction means no dialog is drawn at all, even with show true.
            DialogType.SEND_FEEDBACK -> dialogState.onNegativeAction?.let {
                createSendFeedbackDialog(
                    onPositiveAction = dialogState.onPositiveAction, it
                )
            }

            // canClose is passed only for this type. It is the one branch whose closability is
            // controlled by the state.
            DialogType.SHOW_PLAY_STORE -> createShowPlayStoreDialog(
                dialogState.canClose,
                dialogState.onPositiveAction,
                dialogState.onDismissAction
            )

            DialogType.RESET_SETTINGS -> dialogState.onNegativeAction?.let {
                showResetSettingsDialog(
                    dialogState.onPositiveAction,
                    dialogState.onDismissAction,
                    it
                )
            }

            DialogType.NATIVE_KILL_SWITCH -> dialogState.onNegativeAction?.let {
                NativeKillSwitchDialog(
                    dialogState.onPositiveAction,
                    it, dialogState.onDismissAction
                )
            }

            DialogType.TRIAL_END -> showTrialEndDialog(
                dialogState.onPositiveAction, dialogState.onDismissAction
            )

            DialogType.SS_ALERT -> createSSAlert(
                dialogState.onPositiveAction, dialogState.onDismissAction
            )

            // Unlike the let-wrapped types, this dialog is always drawn: a missing negative action
            // is replaced by noOpConfirm.
            DialogType.NEED_RECONNECT -> {
                createNeedToReconnectDialog(
                    dialogState.onPositiveAction, dialogState.onNegativeAction ?: ::noOpConfirm
                )
            }

            DialogType.CANCEL_SCAN -> dialogState.onNegativeAction?.let {
                createCancelScanDialog(
                    dialogState.onPositiveAction,
                    it,
                    dialogState.onDismissAction
                )
            }

            DialogType.DISABLE_REAL_TIME_PROTECTION -> dialogState.onNegativeAction?.let {
                createDisableRealimeProtectionDialog(
                    dialogState.onPositiveAction,
                    it, dialogState.onDismissAction
                )
            }

            DialogType.DELETE_INFECTED_FILE -> dialogState.onNegativeAction?.let {
                createDeleteInfectedFileDialog(
                    dialogState.onPositiveAction, it,
                    dialogState.onDismissAction
                )
            }

            DialogType.DELETE_INFECTED_FILES -> dialogState.onNegativeAction?.let {
                createDeleteInfectedFilesDialog(
                    dialogState.onPositiveAction, it,
                    dialogState.onDismissAction
                )
            }

            // The !! throws a NullPointerException during composition if dataMap is null, so this
            // type needs a data map.
            DialogType.NO_THREATS_FOUND -> {
                createNoThreatsFoundDialog(
                    dataMap = dialogState.dataMap!! as Map<String, Any?>,
                    onDismissAction = dialogState.onDismissAction,
                    onPositiveAction = dialogState.onPositiveAction
                )
            }

            DialogType.THREATS_DETECTED -> {
                dialogState.onNegativeAction?.let {
                    createThreatsDetectedDialog(
                        dialogState.message,
                        dialogState.onPositiveAction,
                        it,
                        dialogState.onDismissAction
                    )
                }
            }

            // Shows two buttons when onNegativeAction is set, otherwise a one-button dialog. The
            // title, message and button texts come straight from the state.
            DialogType.CUSTOM -> {
                dialogState.onNegativeAction?.let {
                    DefaultDialogTwoButtons(
                        title = dialogState.title,
                        bodyText = dialogState.message,
                        positiveButtonText = dialogState.positiveButtonText,
                        negativeTextButton = dialogState.negativeTextButton,
                        onDismissAction = dialogState.onDismissAction,
                        positiveAction = dialogState.onPositiveAction,
                        negativeAction = it,
                        theme = LocalAppTheme.current
                    )
                } ?: DefaultDialogOneButton(
                    title = dialogState.title,
                    text = dialogState.message,
                    positiveButtonText = dialogState.positiveButtonText,
                    onDismissAction = dialogState.onDismissAction,
                    positiveAction = dialogState.onPositiveAction
                )
            }

            // Draws nothing when dataMap is null. onReturnAction is passed here, and a missing
            // negative action falls back to noOpClose24Hours.
            DialogType.SELECT_TIME_24_HOURS -> {
                dialogState.dataMap?.let {
                    createSelectTime24HoursDialog(
                        it as Map<String, Any?>,
                        dialogState.onDismissAction,
                        dialogState.onReturnAction,
                        dialogState.onNegativeAction ?: ::noOpClose24Hours
                    )
                }
            }

            // Same pattern as the 24-hour picker, but the fallback for a missing negative action
            // is noOpClose.
            DialogType.SELECT_TIME -> {
                dialogState.dataMap?.let {
                    createSelectTimeDialog(
                        it as Map<String, Any?>,
                        dialogState.onDismissAction,
                        dialogState.onReturnAction,
                        dialogState.onNegativeAction ?: ::noOpClose
                    )
                }
            }

            // Always drawn; without a negative action, that button runs noOpCancel.
            DialogType.REMOVE_VIRUS -> {
                createDeleteVirusDialog(
                    dialogState.onPositiveAction,
                    dialogState.onNegativeAction ?: ::noOpCancel
                )
            }

            // Always drawn; a missing negative action falls back to noOpAdd.
            DialogType.REMOVE_ALL_VIRUS -> {
                createDeleteAllVirusDialog(
                    dialogState.onPositiveAction,
                    dialogState.onNegativeAction ?: ::noOpAdd
                )
            }

            // Always drawn; a missing negative action falls back to noOpRetry.
            DialogType.STORAGE_PERMISSION -> {
                createStoragePermissionDialog(
                    dialogState.onPositiveAction,
                    dialogState.onNegativeAction ?: ::noOpRetry
                )
            }

            DialogType.BRARILIA_UPDATE_ERROR -> dialogState.onNegativeAction?.let {
                createBrariliaUpdateErrorDialog(
                    dialogState.onPositiveAction,
                    it
                )
            }

            DialogType.STORAGE_PERMISSION_WITH_PATH -> dialogState.onNegativeAction?.let {
                showStoragePermissionWithPathDialog(
                    dialogState.onPositiveAction,
                    it,
                    dialogState.onDismissAction
                )
            }

            DialogType.SHIELD_OUT_OF_SLOTS -> dialogState.onNegativeAction?.let {
                ShieldOutOfSlotsDialog(
                    dialogState.onPositiveAction,
                    it,
                    dialogState.onDismissAction
                )
            }

            // The negative action is passed first here, then dismiss, then positive.
            DialogType.CLOSE_LTO -> dialogState.onNegativeAction?.let {
                createCloseBrabeRelScreenDialog(
                    it,
                    dialogState.onDismissAction,
                    dialogState.onPositiveAction
                )
            }

            // Values are cast to Any rather than to functions; the map is passed on as a whole.
            DialogType.FAILED_PAYMENT -> createPaymentFailedDialog(dialogState.actionsMap as Map<String, Any>)
            // actionsMap is passed without a cast, in whatever type DialogState declares it.
            DialogType.REMOVE_NPS_NOTIFICATION -> createRemoveNpsNotificationDialog(dialogState.actionsMap)
            DialogType.SWITCH_TO_ANNUAL -> {
                showSwitchToAnnualPlanDialog(
                    dialogState.message,
                    dialogState.onDismissAction,
                    dialogState.onPositiveAction
                )
            }

            // This cast gives the type showPaymentFailedGracePeriodDialog takes, which then casts
            // it again to Map<String, () -> Unit>.
            DialogType.FAILED_PAYMENT_GRACE_PERIOD -> showPaymentFailedGracePeriodDialog(dialogState.actionsMap as Map<String?, () -> Unit?>)
            DialogType.SUCCESSFUL_PAYMENT_UPDATE -> CreateSuccessfulPaymentUpdateDialog(dialogState.onDismissAction)
            DialogType.FAILED_PAYMENT_UPDATE -> CreateFailedPaymentUpdateDialog(dialogState.onDismissAction,dialogState.onPositiveAction)
            DialogType.ADBLOCK_NEED_VPN -> CreateAdBlockNeedVpnDialog(dialogState.actionsMap as Map<String, () -> Unit>)
            DialogType.SMTH_WENT_WRONG_CHAT -> CreateSomethingWentWrongDialog(dialogState.onDismissAction,dialogState.onPositiveAction)
            DialogType.DELETE_CHAT_DIALOG -> CreateDeleteChatDialog(dialogState.onPositiveAction,dialogState.onDismissAction)
            // The map must use the keys CreateCopyDialog reads: "close", "copy", "select text" and
            // "report".
            DialogType.COPY_DIALOG -> CreateCopyDialog(dialogState.actionsMap as Map<String, () -> Unit>)
            DialogType.ADD_POINT_TO_FAVORITE -> CreateAddPointToFavoriteDialog(dialogState.onDismissAction,dialogState.onPositiveAction)
            DialogType.DISCARD_ADD_TO_FAVORITES -> CreateDiscardAddPointToFavoriteDialog(dialogState.onDismissAction,dialogState.onPositiveAction)
            DialogType.DELETE_FROM_FAVORITES -> CreateDeleteFromFavoritesDialog(dialogState.onDismissAction,dialogState.onPositiveAction)
            // The state's dismiss action becomes the cancel callback and its positive action
            // becomes turnOn.
            DialogType.ENABLE_GPS -> CreateTurnOnLocationTrackingDialog(dialogState.onDismissAction,dialogState.onPositiveAction)
            DialogType.NEW_SIGN_UP  -> CreateNewSignUpDialog(dialogState.onDismissAction,dialogState.onPositiveAction)
            DialogType.CANCEL_SUBSCRIPTION -> CreateCancelSubscriptionDialog(dialogState.onDismissAction,dialogState.onPositiveAction)
            // The state's message is passed first, followed by the dismiss and positive actions.
            DialogType.SPECIAL_DEVICE_OS -> CreateSpecialDeviceOSDialog(dialogState.message,dialogState.onDismissAction,dialogState.onPositiveAction)
            DialogType.TURN_OFF_BATTERY_OPTIMIZATION_NEW_VPN -> CreateTurnOffBatteryOptimizationVpnDialog(dialogState.actionsMap as Map<String, () -> Unit>)
            DialogType.TURN_OFF_BATTERY_OPTIMIZATION_NEW_ANTIVIRUS -> CreateTurnOffBatteryOptimizationAntivirusDialog(dialogState.actionsMap as Map<String, () -> Unit>)
            DialogType.TURN_OFF_BATTERY_OPTIMIZATION_STILL_ON -> CreateTurnOffBatteryOptimizationStillOnDialog(
                dialogState.onPositiveAction,
                dialogState.onDismissAction,
                dialogState.message
            )

            // A bottom sheet, drawn by showBottomSheetDialog.
            DialogType.NPS_DISLIKE -> Unit

        }
    }
}

// The negative action of the dialogs above when the state gives none: the button only closes.
private fun noOpConfirm() = Unit
/**
 * Like noOpConfirm, each of these is passed as a function reference to fill a () -> Unit slot, and
 * calling it does nothing.
 */
private fun noOpClose24Hours() = Unit
private fun noOpClose() = Unit
private fun noOpCancel() = Unit
private fun noOpAdd() = Unit
private fun noOpRetry() = Unit
