package app.dialog

import themes.DefaultAppTheme
import themes.CustomAppTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import locals.AppLocals
import com.ralvidor.connect.R
import theme.AppTheme

@Composable
fun DeleteChat(cancel: () -> Unit, delete: () -> Unit, theme: AppTheme) {
    // thirdAction gets the same callback as the first button, so that path deletes as well; cancel
    // is reached only through the second button.
    DefaultDialogTwoButtons(
        title = stringResource(R.string.deleteChatTitle),
        bodyText = stringResource(R.string.deleteChatMessage),
        positiveButtonText = stringResource(R.string.deleteButton),
        negativeTextButton = stringResource(R.string.cancelButton),
        onDismissAction = delete,
        positiveAction = cancel,
        negativeAction = delete,
        theme = theme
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
            if (theme is CustomAppTheme) DefaultAppTheme() else theme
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
    DefaultDialogTwoButtons(
        title = stringResource(R.string.sendFeedbackTitle),
        bodyText = stringResource(R.string.sendFeedbackMessage),
        positiveButtonText = stringResource(R.string.sendFeedbackPrimaryButton),
        negativeTextButton = stringResource(R.string.sendFeedbackSecondaryButton),
        onDismissAction = onDismiss,
        positiveAction = onPositiveAction,
        negativeAction = onNegativeAction,
        theme = theme
    )
}

/*
    SS Alert
 */
@Composable
fun createSSAlert(onPositiveAction: () -> Unit, onDismiss: () -> Unit = {}) {
    // onDismiss defaults to a no-op, so dismissing does nothing unless the caller supplies one.
    DefaultDialogOneButton(
        title = stringResource(R.string.ssAlertTitle),
        text = stringResource(R.string.ssAlertMessage),
        positiveButtonText = stringResource(R.string.ssAlertButton),
        onDismissAction = onDismiss,
        positiveAction = onPositiveAction
    )
}

/*
    Second Trial
 */
@Composable
fun createSecondTrialDialog(onPositiveAction: () -> Unit, onDismiss: () -> Unit = {}) {
    // Same shape as the SS alert; only the string resources differ.
    DefaultDialogOneButton(
        title = stringResource(R.string.secondTrialTitle),
        text = stringResource(R.string.secondTrialMessage),
        positiveButtonText = stringResource(R.string.secondTrialButton),
        onDismissAction = onDismiss,
        positiveAction = onPositiveAction
    )
}

/*
    Remove notification
 */
@Composable
fun createRemoveNpsNotificationDialog(actionsMap: Map<*, *>) {
    // The map is passed through unchecked; its key and value types are left to
    // RemoveNotificationDialog.
    RemoveNotificationDialog(actionsMap as Map<String, Any?>)
}

/*
    GPS
 */
@Composable
fun EnableGpsDialog(enable: () -> Unit, cancel: () -> Unit, theme: AppTheme) {
    // As in DeleteChat, the third action also enables, so only the second button calls cancel.
    DefaultDialogTwoButtons(
        title = stringResource(R.string.enableGpsTitle),
        bodyText = stringResource(R.string.enableGpsMessage),
        positiveButtonText = stringResource(R.string.enableGpsButton),
        negativeTextButton = stringResource(R.string.enableGpsCancelButton),
        onDismissAction = enable,
        positiveAction = cancel,
        negativeAction = enable,
        theme = theme
    )
}

/*
    Delete from favorites
 */
@Composable
fun DeleteFromFavorites(delete: () -> Unit, cancel: () -> Unit, theme: AppTheme) {
    DefaultDialogTwoButtons(
        title = stringResource(R.string.deleteFromFavoritesTitle),
        bodyText = stringResource(R.string.deleteFromFavoritesMessage),
        positiveButtonText = stringResource(R.string.deleteButton),
        negativeTextButton = stringResource(R.string.cancelButton),
        onDismissAction = delete,
        positiveAction = cancel,
        negativeAction = delete,
        theme = theme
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
            if (theme is CustomAppTheme) DefaultAppTheme() else theme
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
    DefaultDialogTwoButtonsEqualSpace(
        title = stringResource(R.string.discardAddToFavoriteTitle),
        bodyText = stringResource(R.string.discardAddToFavoriteMessage),
        positiveButtonText = stringResource(R.string.discardButton),
        negativeTextButton = stringResource(R.string.keepButton),
        onDismissAction = discard,
        positiveAction = keep,
        negativeAction = discard,
        theme = theme
    )
}
