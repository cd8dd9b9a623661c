package app.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import locals.AppLocals
import com.ralvidor.connect.R
import theme.AppTheme
import app.themes.Consumable
import app.themes.FallbackTheme

@Composable
fun DeleteChat(cancel: () -> Unit, delete: () -> Unit, theme: AppTheme) {
    // thirdAction gets the same callback as the first button, so that path deletes as well; cancel
    // is reached only through the second button.
    defaultDialogTwoButtons(
        dialogTitle = stringResource(R.string.deleteChatTitle),
        dialogMessage = stringResource(R.string.deleteChatMessage),
        firstButtonText = stringResource(R.string.deleteButton),
        secondButtonText = stringResource(R.string.cancelButton),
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
        dialogTitle = stringResource(R.string.sendFeedbackTitle),
        dialogMessage = stringResource(R.string.sendFeedbackMessage),
        firstButtonText = stringResource(R.string.sendFeedbackPrimaryButton),
        secondButtonText = stringResource(R.string.sendFeedbackSecondaryButton),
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
        title = stringResource(R.string.ssAlertTitle),
        message = stringResource(R.string.ssAlertMessage),
        buttonText = stringResource(R.string.ssAlertButton),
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
        title = stringResource(R.string.secondTrialTitle),
        message = stringResource(R.string.secondTrialMessage),
        buttonText = stringResource(R.string.secondTrialButton),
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
        dialogTitle = stringResource(R.string.enableGpsTitle),
        dialogMessage = stringResource(R.string.enableGpsMessage),
        firstButtonText = stringResource(R.string.enableGpsButton),
        secondButtonText = stringResource(R.string.enableGpsCancelButton),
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
        dialogTitle = stringResource(R.string.deleteFromFavoritesTitle),
        dialogMessage = stringResource(R.string.deleteFromFavoritesMessage),
        firstButtonText = stringResource(R.string.deleteButton),
        secondButtonText = stringResource(R.string.cancelButton),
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
        dialogTitle = stringResource(R.string.discardAddToFavoriteTitle),
        dialogMessage = stringResource(R.string.discardAddToFavoriteMessage),
        firstButtonText = stringResource(R.string.discardButton),
        secondButtonText = stringResource(R.string.keepButton),
        firstAction = discard,
        secondAction = keep,
        thirdAction = discard,
        defaultDialogsTheme = theme
    )
}
