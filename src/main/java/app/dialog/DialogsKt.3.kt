package app.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import locals.AppLocals
import app.res.ResourceIds
import theme.AppTheme
import app.themes.Consumable
import app.themes.FallbackTheme

@Composable
fun DeleteChat(cancel: () -> Unit, delete: () -> Unit, theme: AppTheme) {
    // thirdAction gets the same callback as the first button, so that path deletes as well; cancel
    // is reached only through the second button.
    defaultDialogTwoButtons(
        dialogTitle = stringResource(ResourceIds.deleteChatTitle),
        dialogMessage = stringResource(ResourceIds.deleteChatMessage),
        firstButtonText = stringResource(ResourceIds.deleteButton),
        secondButtonText = stringResource(ResourceIds.cancelButton),
        firstAction = delete,
        secondAction = cancel,
        thirdAction = delete,
        defaultDialogsTheme = theme
    )
}

@Composable
fun CreateDeleteChatDialog(
    cancel: () -> Unit,
    delete: () -> Unit
) {
    val theme: AppTheme = AppLocals.localTheme.current
    // A Consumable theme is replaced by the fallback theme for dialogs
    val defaultDialogsTheme: AppTheme by remember {
        derivedStateOf {
            if (theme is Consumable) FallbackTheme() else theme
        }
    }
    DeleteChat(
        cancel = cancel,
        delete = delete,
        theme = defaultDialogsTheme
    )
}

/*
    Send Feedback Box
 */
@Composable
fun createSendFeedbackDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    onDismiss: () -> Unit = {},
    theme: AppTheme = AppLocals.localTheme.current
) {
    // Slots are filled in a different order from the other dialogs: the first gets onDismiss, a
    // no-op unless given, while positive and negative go to the second and third.
    defaultDialogTwoButtons(
        dialogTitle = stringResource(ResourceIds.sendFeedbackTitle),
        dialogMessage = stringResource(ResourceIds.sendFeedbackMessage),
        firstButtonText = stringResource(ResourceIds.sendFeedbackPrimaryButton),
        secondButtonText = stringResource(ResourceIds.sendFeedbackSecondaryButton),
        firstAction = onDismiss,
        secondAction = onPositiveAction,
        thirdAction = onNegativeAction,
        defaultDialogsTheme = theme
    )
}

/*
    SS Alert
 */
@Composable
fun createSSAlert(onPositiveAction: () -> Unit, onDismiss: () -> Unit = {}) {
    // onDismiss defaults to a no-op, so dismissing does nothing unless the caller supplies one.
    showDefaultDialogOneButton(
        title = stringResource(ResourceIds.ssAlertTitle),
        message = stringResource(ResourceIds.ssAlertMessage),
        buttonText = stringResource(ResourceIds.ssAlertButton),
        onDismiss = onDismiss,
        onPositiveAction = onPositiveAction
    )
}

/*
    Second Trial
 */
@Composable
fun createSecondTrialDialog(onPositiveAction: () -> Unit, onDismiss: () -> Unit = {}) {
    // Same shape as the SS alert; only the string resources differ.
    showDefaultDialogOneButton(
        title = stringResource(ResourceIds.secondTrialTitle),
        message = stringResource(ResourceIds.secondTrialMessage),
        buttonText = stringResource(ResourceIds.secondTrialButton),
        onDismiss = onDismiss,
        onPositiveAction = onPositiveAction
    )
}

/*
    Remove notification
 */
@Composable
fun createRemoveNpsNotificationDialog(actionsMap: Map<*, *>) {
    // The map is passed through unchecked; its key and value types are left to
    // showRemoveNotificationDialog.
    showRemoveNotificationDialog(actionsMap)
}

/*
    GPS
 */
@Composable
fun EnableGpsDialog(enable: () -> Unit, cancel: () -> Unit, theme: AppTheme) {
    // As in DeleteChat, the third action also enables, so only the second button calls cancel.
    defaultDialogTwoButtons(
        dialogTitle = stringResource(ResourceIds.enableGpsTitle),
        dialogMessage = stringResource(ResourceIds.enableGpsMessage),
        firstButtonText = stringResource(ResourceIds.enableGpsButton),
        secondButtonText = stringResource(ResourceIds.enableGpsCancelButton),
        firstAction = enable,
        secondAction = cancel,
        thirdAction = enable,
        defaultDialogsTheme = theme
    )
}

/*
    Delete from favorites
 */
@Composable
fun DeleteFromFavorites(delete: () -> Unit, cancel: () -> Unit, theme: AppTheme) {
    defaultDialogTwoButtons(
        dialogTitle = stringResource(ResourceIds.deleteFromFavoritesTitle),
        dialogMessage = stringResource(ResourceIds.deleteFromFavoritesMessage),
        firstButtonText = stringResource(ResourceIds.deleteButton),
        secondButtonText = stringResource(ResourceIds.cancelButton),
        firstAction = delete,
        secondAction = cancel,
        thirdAction = delete,
        defaultDialogsTheme = theme
    )
}

@Composable
fun CreateDeleteFromFavoritesDialog(
    discard: () -> Unit,
    keep: () -> Unit,
) {
    val theme: AppTheme = AppLocals.localTheme.current
    // A Consumable theme is replaced by the fallback theme for dialogs
    val defaultDialogsTheme: AppTheme by remember {
        derivedStateOf {
            if (theme is Consumable) FallbackTheme() else theme
        }
    }
    // Discard maps to delete and keep to cancel, so keep never triggers the deletion.
    DeleteFromFavorites(
        delete = discard,
        cancel = keep,
        theme = defaultDialogsTheme
    )
}

/*
    Discard add to favorite
 */
@Composable
fun DiscardAddToFavorite(discard: () -> Unit, keep: () -> Unit, theme: AppTheme) {
    // Discard fills both the first and third slots; keep is bound only to the second.
    defaultDialogTwoButtonsEqualSpace(
        dialogTitle = stringResource(ResourceIds.discardAddToFavoriteTitle),
        dialogMessage = stringResource(ResourceIds.discardAddToFavoriteMessage),
        firstButtonText = stringResource(ResourceIds.discardButton),
        secondButtonText = stringResource(ResourceIds.keepButton),
        firstAction = discard,
        secondAction = keep,
        thirdAction = discard,
        defaultDialogsTheme = theme
    )
}
