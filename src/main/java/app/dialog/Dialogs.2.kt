package app.dialog

import androidx.compose.runtime.Composable
import locals.LocalAppTheme

/**
 * Renders at most one dialog, picked by dialogType. Nothing is drawn while show is false, so
 * hiding a dialog means recomposing with show cleared.
 */
// actionsMap holds what the dialog of dialogType takes; the casts below name those maps.
@Suppress("UNCHECKED_CAST")
@Composable
fun AppDialog(dialogState: DialogState) {
    if (dialogState.show) {
        when (dialogState.dialogType) {
            DialogType.NO_PAID_SUBSCRIPTION -> showNoPaidSubscriptionDialog(
                dialogState.onPositiveAction, dialogState.onDismissAction
            )

            DialogType.EXPIRED_SUBSCRIPTION -> showExpiredSubscriptionDialog(
                dialogState.onPositiveAction, dialogState.onDismissAction
            )

            DialogType.CREATE_ACCOUNT -> showCreateAccountDialog(
                dialogState.onPositiveAction, dialogState.onDismissAction
            )

            DialogType.OUT_OF_SLOTS -> showOutSlotDialog(dialogState.actionsMap as Map<String, () -> Unit>, dialogState.onDismissAction)
            DialogType.SECOND_TRIAL -> createSecondTrialDialog(dialogState.onPositiveAction, dialogState.onDismissAction)
            // Only the positive action is passed, so onDismissAction set on this state has no
            // effect for the offline dialog.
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

            // Unlike the let-guarded types, this one is always drawn. A missing onNegativeAction
            // is replaced by a no-op, so that button then does nothing.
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

            // dataMap must be set for this type. The !! throws a NullPointerException when it is
            // null, whereas the time pickers below simply draw nothing.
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

            // With onNegativeAction set, a two-button dialog uses negativeTextButton. Without it,
            // the elvis branch shows a single positive button and ignores the negative text.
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

            // Both time pickers report their result through onReturnAction and are skipped when
            // dataMap is null. Only the close handler falls back to a no-op.
            DialogType.SELECT_TIME_24_HOURS -> {
                dialogState.dataMap?.let {
                    createSelectTime24HoursDialog(
                        it as Map<String, Any?>,
                        dialogState.onDismissAction,
                        dialogState.onReturnAction,
                        dialogState.onNegativeAction ?: ::noOpAction3
                    )
                }
            }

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

            // As with NEED_RECONNECT, a null onNegativeAction becomes a no-op for these three
            // types, so the dialog still appears.
            DialogType.REMOVE_VIRUS -> {
                createDeleteVirusDialog(
                    dialogState.onPositiveAction,
                    dialogState.onNegativeAction ?: ::noOpCancel
                )
            }

            DialogType.REMOVE_ALL_VIRUS -> {
                createDeleteAllVirusDialog(
                    dialogState.onPositiveAction,
                    dialogState.onNegativeAction ?: ::noOpAdd
                )
            }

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

            // Arguments are positional and their order differs from the other branches: the
            // negative action comes first, then dismiss, then positive.
            DialogType.CLOSE_LTO -> dialogState.onNegativeAction?.let {
                createCloseBrabeRelScreenDialog(
                    it,
                    dialogState.onDismissAction,
                    dialogState.onPositiveAction
                )
            }

            // Types fed from actionsMap take every button callback from that map. The
            // onPositiveAction, onDismissAction and onNegativeAction fields are not read for them
            // here.
            DialogType.FAILED_PAYMENT -> createPaymentFailedDialog(dialogState.actionsMap as Map<String, Any>)
            DialogType.REMOVE_NPS_NOTIFICATION -> createRemoveNpsNotificationDialog(dialogState.actionsMap)
            DialogType.SWITCH_TO_ANNUAL -> {
                showSwitchToAnnualPlanDialog(
                    dialogState.message,
                    dialogState.onDismissAction,
                    dialogState.onPositiveAction
                )
            }

            // From here on, several callees take onDismissAction before onPositiveAction. Keep
            // each call's order when editing, because swapping two lambdas of the same type still
            // compiles.
            DialogType.FAILED_PAYMENT_GRACE_PERIOD -> showPaymentFailedGracePeriodDialog(dialogState.actionsMap as Map<String?, () -> Unit?>)
            DialogType.SUCCESSFUL_PAYMENT_UPDATE -> CreateSuccessfulPaymentUpdateDialog(dialogState.onDismissAction)
            DialogType.FAILED_PAYMENT_UPDATE -> CreateFailedPaymentUpdateDialog(dialogState.onDismissAction,dialogState.onPositiveAction)
            DialogType.ADBLOCK_NEED_VPN -> CreateAdBlockNeedVpnDialog(dialogState.actionsMap as Map<String, () -> Unit>)
            DialogType.SMTH_WENT_WRONG_CHAT -> CreateSomethingWentWrongDialog(dialogState.onDismissAction,dialogState.onPositiveAction)
            DialogType.DELETE_CHAT_DIALOG -> CreateDeleteChatDialog(dialogState.onPositiveAction,dialogState.onDismissAction)
            DialogType.COPY_DIALOG -> CreateCopyDialog(dialogState.actionsMap as Map<String, () -> Unit>)
            DialogType.ADD_POINT_TO_FAVORITE -> CreateAddPointToFavoriteDialog(dialogState.onDismissAction,dialogState.onPositiveAction)
            DialogType.DISCARD_ADD_TO_FAVORITES -> CreateDiscardAddPointToFavoriteDialog(dialogState.onDismissAction,dialogState.onPositiveAction)
            DialogType.DELETE_FROM_FAVORITES -> CreateDeleteFromFavoritesDialog(dialogState.onDismissAction,dialogState.onPositiveAction)
            DialogType.ENABLE_GPS -> CreateTurnOnLocationTrackingDialog(dialogState.onDismissAction,dialogState.onPositiveAction)
            DialogType.NEW_SIGN_UP  -> CreateNewSignUpDialog(dialogState.onDismissAction,dialogState.onPositiveAction)
            DialogType.CANCEL_SUBSCRIPTION -> CreateCancelSubscriptionDialog(dialogState.onDismissAction,dialogState.onPositiveAction)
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
private fun noOpAction3() = Unit
private fun noOpClose() = Unit
private fun noOpCancel() = Unit
private fun noOpAdd() = Unit
private fun noOpRetry() = Unit
