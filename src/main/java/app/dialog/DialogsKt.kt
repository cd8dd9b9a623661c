/*
 * Builds the app's Compose dialogs, one bottom sheet and a snackbar. Most entry points resolve
 * string resources and pass them, with the caller's callbacks, to one of three shared layouts.
 * DefaultDialogOneButton has a centred title, body, a full-width button and an optional close
 * icon. DefaultDialogTwoButtons has text buttons pushed to the end edge, and
 * DefaultDialogTwoButtonsEqualSpace has two half-width buttons. In both two-button layouts the
 * first button runs negativeAction and the second runs positiveAction, so each wrapper decides
 * which callback a visible label runs by the slot it passes it in. The remaining entry points hand
 * the current LocalAppTheme, or a substitute for it, to other dialog composables.
 */
package app.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import locals.LocalAppTheme
import com.ralvidor.connect.R
import app.theme4.Dimens
import app.ui.interactive.NpsBottomSheet
import app.ui.interactive.RectangularButton
import unnamed.BodyText
import unnamed.TitleText
import theme.AppTheme
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import app.theme4.Dimens.buttonEndPadding
import app.theme4.Dimens.dialogCornerRadius
import app.theme4.Dimens.modalDialogActionsSpacing
import app.theme4.Dimens.modalDialogTextHorizontalPadding
import app.theme4.Dimens.modalDialogTextVerticalPadding
import app.theme4.Dimens.modifierGeneralPadding
import themes.CustomAppTheme
import themes.DefaultAppTheme
import unnamed.body1Text
import unnamed.buttonText
import unnamed.titleText
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import locals.AppLocals
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import app.theme4.SnackbarState
import app.ui.interactive.NotificationSnackbar
import unnamed.captionMediumLText
import unnamed.captionRegularLText
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.ui.text.font.FontWeight
import unnamed.BodyRegularText
import unnamed.HeadingsH3Text
import themes.DarkTheme
import themes.LightTheme

/**
 * Two-button reconnect prompt. The theme defaults to the LocalAppTheme in effect where this is
 * composed, and a back press or outside tap runs dismissAction, which does nothing unless the
 * caller supplies one.
 */
@Composable
fun createNeedToReconnectDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    dismissAction: () -> Unit = { },
    theme: AppTheme = LocalAppTheme.current
) {
    DefaultDialogTwoButtons(
        title = stringResource(id = R.string.needToReconnectTitle),
        bodyText = stringResource(id = R.string.needToReconnectText),
        positiveButtonText = stringResource(id = R.string.needToReconnectPositive),
        negativeTextButton = stringResource(id = R.string.needToReconnectNegative),
        onDismissAction = dismissAction,
        positiveAction = onPositiveAction,
        negativeAction = onNegativeAction,
        theme = theme
    )
}

/**
 * One-button dialog. Back press, outside tap and the optional close icon all end in
 * onDismissAction; only the button runs positiveAction. Neither callback removes the dialog: a
 * Compose Dialog stays on screen until the caller stops composing this function, so the caller
 * must clear its own show flag in these callbacks.
 */
@Composable
fun DefaultDialogOneButton(
    title: String = "",
    text: String = "",
    showIcon: Boolean = true,
    positiveButtonText: String,
    onDismissAction: () -> Unit,
    positiveAction: () -> Unit
) {
    val theme = LocalAppTheme.current
    // Dialog draws its content in a separate window, so this Box only takes a place in the
    // caller's layout; the visible card is sized by the Column inside Dialog.
    Box(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
        Dialog(onDismissRequest = { onDismissAction() }) {
            // Horizontal centring of each child is what centres the title, body and button in the
            // card, and wrapContentHeight lets the card grow with the body text.
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .background(colorResource(theme.backgroundColor), RoundedCornerShape(Dimens.dp12)),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // When showIcon is false the card has no close control, so the button, back press
                // and outside tap are the ways to act on it.
                if (showIcon) {
                    // Close icon in the top end corner
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = Dimens.dp16, end = Dimens.dp16),
                        contentAlignment = Alignment.TopEnd
                    ) {
                        // Clicking the icon reports a dismiss, the same as tapping outside the
                        // card. Its tint is a fixed gray, not a theme colour.
                        Icon(
                            imageVector = ImageVector.vectorResource(id = theme.closeIcon),
                            contentDescription = "",
                            modifier = Modifier.clickable {
                                onDismissAction()
                            },
                            tint = Color.Gray
                        )
                    }
                }
                // The title has no bottom padding; the body's 16dp top padding supplies the gap
                // between the two texts.
                TitleText(
                    text = title,
                    color = colorResource(theme.textColor),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(
                        start = Dimens.dp16,
                        top = Dimens.dp16,
                        end = Dimens.dp16
                    )
                )
                BodyText(
                    text = text,
                    color = colorResource(theme.textColor),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(
                        horizontal = Dimens.dp16,
                        vertical = Dimens.dp16
                    )
                )
                // The 24dp top padding separates the button from the body more than the 16dp on
                // its other sides, and its fill comes from theme.buttonColor.
                RectangularButton(
                    text = positiveButtonText,
                    theme = theme,
                    backgroundColor = colorResource(theme.buttonColor),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = Dimens.dp16,
                            top = Dimens.dp24,
                            end = Dimens.dp16,
                            bottom = Dimens.dp16
                        ),
                    clickAction = positiveAction
                )
            }
        }
    }
}

/**
 * Bottom sheet for the NPS dislike case, reached from showBottomSheetDialog. Its title,
 * description and actions come straight from the state, and imePadding lifts the sheet above the
 * on-screen keyboard while the keyboard is open.
 */
@Composable
fun shownNpsDislikeBottomSheet(
    sheet: BottomDialogState
) {
    NpsBottomSheet(
        LocalAppTheme.current,
        Modifier.imePadding(),
        sheet.title,
        sheet.description,
        sheet.actionsMap
    )
}

/**
 * showIcon is false, so the button and the dismiss request (back or outside tap, running
 * dismissAction, empty by default) are the only interactions.
 */
@Composable
fun createNowAvailableSSDialog(
    onPositiveAction: () -> Unit,
    dismissAction: () -> Unit = {}
) {
    DefaultDialogOneButton(
        title = stringResource(id = R.string.nowAvailableTitle),
        text = stringResource(id = R.string.nowAvailableText),
        showIcon = false,
        positiveButtonText = stringResource(id = R.string.nowAvailableButton),
        onDismissAction = dismissAction,
        positiveAction = onPositiveAction
    )
}

/**
 * Both callbacks default to empty lambdas, so a caller that passes neither gets a dialog whose
 * button and dismissal do nothing; it stays up until the caller stops composing it.
 */
@Composable
fun showTrialEndDialog(
    subscribeAction: () -> Unit = {},
    dismissAction: () -> Unit = {}
) {
    DefaultDialogOneButton(
        title = stringResource(id = R.string.trialEndTitle),
        text = stringResource(id = R.string.trialEndText),
        positiveButtonText = stringResource(id = R.string.trialEndButton),
        showIcon = false,
        onDismissAction = dismissAction,
        positiveAction = subscribeAction
    )
}

/**
 * Renders default dialog with two text buttons placed at the end of the dialog
 *
 * @param title              modal dialog title
 * @param bodyText           modal dialog body
 * @param positiveButtonText label of the first button, which runs [negativeAction]
 * @param negativeTextButton label of the second button, which runs [positiveAction]
 * @param onDismissAction    dialog dismiss action
 * @param positiveAction     action of the second button
 * @param negativeAction     action of the first button
 * @param theme              theme to use for this dialog
 */
@Composable
fun DefaultDialogTwoButtons(
    title: String,
    bodyText: String,
    positiveButtonText: String,
    negativeTextButton: String,
    onDismissAction: () -> Unit,
    positiveAction: () -> Unit,
    negativeAction: () -> Unit,
    theme: AppTheme
) {
    // As in DefaultDialogOneButton, the outer Box only occupies space in the caller's layout; the
    // card itself is the Column inside Dialog.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        // onDismissRequest is passed through as is, so back press and outside tap call
        // onDismissAction directly, with no button involved.
        Dialog(
            onDismissRequest = onDismissAction
        ) {
            // Unlike the one-button card, children here are start-aligned, and every size comes
            // from a Dimens function rather than a fixed dp value.
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .background(
                        colorResource(theme.dialogBackgroundColor()),
                        RoundedCornerShape(dialogCornerRadius())
                    )
            ) {
                // The top padding reuses the horizontal padding value, so the title sits the same
                // distance from the top edge as from the sides.
                titleText(
                    text = title,
                    color = colorResource(theme.primaryTextColor()),
                    modifier = Modifier
                        .padding(
                            start = modalDialogTextHorizontalPadding(),
                            top = modalDialogTextHorizontalPadding(),
                            end = modalDialogTextHorizontalPadding()
                        ),
                )
                body1Text(
                    text = bodyText,
                    color = colorResource(theme.primaryTextColor()),
                    modifier = Modifier
                        .padding(
                            start = modalDialogTextHorizontalPadding(),
                            top = modalDialogTextVerticalPadding(),
                            end = modalDialogTextHorizontalPadding()
                        ),
                )
                // The same actions spacing appears above and below the button row, so the row has
                // equal space on both sides vertically.
                Spacer(
                    modifier = Modifier.height(modalDialogActionsSpacing())
                )
                Row(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The weighted spacer takes whatever width the buttons and fixed spacers
                    // leave, pushing both buttons to the end edge. Example: on a 300px card with
                    // 60px and 80px labels, two 16px spacers and a 16px end padding, it gets 300 −
                    // 16 − 60 − 16 − 80 − 16 = 112px.
                    Spacer(
                        modifier = Modifier.weight(1f)
                    )
                    Spacer(
                        modifier = Modifier.width(modalDialogTextHorizontalPadding())
                    )
                    // clickable is the last modifier and no padding is set, so the tap target is
                    // exactly the size of the text.
                    buttonText(
                        text = positiveButtonText,
                        color = colorResource(theme.actionTextColor()),
                        modifier = Modifier
                            .clickable(onClick = negativeAction),
                    )
                    Spacer(
                        modifier = Modifier.width(modalDialogTextHorizontalPadding())
                    )
                    // padding comes before clickable, so the end padding lies outside the tap area
                    // and only keeps the text away from the card's edge.
                    buttonText(
                        text = negativeTextButton,
                        color = colorResource(theme.actionTextColor()),
                        modifier = Modifier
                            .padding(
                                end = buttonEndPadding()
                            )
                            .clickable(onClick = positiveAction),
                    )
                }
                Spacer(
                    modifier = Modifier.height(modalDialogActionsSpacing())
                )
            }
        }
    }
}

/**
 * Renders a dialog with two text buttons sharing the width of the dialog equally
 *
 * @param title title to be shown on the dialog
 * @param bodyText dialog text/body
 * @param positiveButtonText label of the first button, which runs [negativeAction]
 * @param negativeTextButton label of the second button, which runs [positiveAction]
 * @param onDismissAction dialog dismiss action
 * @param positiveAction action of the second button
 * @param negativeAction action of the first button
 * @param theme theme to use for this dialog
 */
@Composable
fun DefaultDialogTwoButtonsEqualSpace(
    title: String,
    bodyText: String,
    positiveButtonText: String,
    negativeTextButton: String,
    onDismissAction: () -> Unit,
    positiveAction: () -> Unit,
    negativeAction: () -> Unit,
    theme: AppTheme
) {
    // Dialog is called here without the enclosing Box used by DefaultDialogTwoButtons; the card
    // inside is built the same way.
    Dialog(
        onDismissRequest = onDismissAction
    ) {
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .background(
                    colorResource(theme.dialogBackgroundColor()),
                    RoundedCornerShape(dialogCornerRadius())
                )
        ) {
            titleText(
                text = title,
                color = colorResource(theme.primaryTextColor()),
                modifier = Modifier
                    .padding(
                        start = modalDialogTextHorizontalPadding(),
                        top = modalDialogTextHorizontalPadding(),
                        end = modalDialogTextHorizontalPadding()
                    ),
            )
            body1Text(
                text = bodyText,
                color = colorResource(theme.primaryTextColor()),
                modifier = Modifier
                    .padding(
                        start = modalDialogTextHorizontalPadding(),
                        top = modalDialogTextVerticalPadding(),
                        end = modalDialogTextHorizontalPadding()
                    ),
            )
            Spacer(
                modifier = Modifier.height(modalDialogActionsSpacing())
            )
            // Both buttons have weight 1f, so the row is split evenly whatever the label lengths.
            // Example: a 300px card gives each button 150px, and with a 16px
            // modifierGeneralPadding the centred text has 118px.
            Row(
                modifier = Modifier.fillMaxWidth()
            ) {
                // clickable comes before padding, so the whole half of the row, padding included,
                // responds to taps.
                buttonText(
                    text = positiveButtonText,
                    color = colorResource(theme.actionTextColor()),
                    modifier = Modifier
                        .weight(1f)
                        .clickable(onClick = negativeAction)
                        .padding(
                            horizontal = modifierGeneralPadding()
                        ),
                    textAlign = TextAlign.Center
                )
                buttonText(
                    text = negativeTextButton,
                    color = colorResource(theme.actionTextColor()),
                    modifier = Modifier
                        .weight(1f)
                        .clickable(onClick = positiveAction)
                        .padding(
                            horizontal = modifierGeneralPadding()
                        ),
                    textAlign = TextAlign.Center
                )
            }
            Spacer(
                modifier = Modifier.height(modalDialogActionsSpacing())
            )
        }
    }
}

/**
 * No title argument is given, so the title parameter's default is used. The close icon is shown
 * and, like back or outside tap, runs onDismissAction.
 */
@Composable
fun createOfflineDialog(
    onPositiveAction: () -> Unit,
    onDismissAction: () -> Unit = {}
) {
    DefaultDialogOneButton(
        text = stringResource(R.string.offlineDialogMessage),
        positiveButtonText = stringResource(R.string.offlineDialogButton),
        onDismissAction = onDismissAction,
        positiveAction = onPositiveAction
    )
}

/**
 * Shows the payment failed dialog
 *
 * @param actionsMap actions of the dialog, by key
 */
@Composable
fun createPaymentFailedDialog(
    actionsMap: Map<String, Any>
) {
    // The cast is unchecked: generics are erased at run time, so it always succeeds here, and a
    // value that is not a () -> Unit only fails with ClassCastException where it is used as a
    // function.
    PurchaseFailedSheet(LocalAppTheme.current, actionsMap as Map<String, () -> Unit>)
}

// A CustomAppTheme is replaced by a new DefaultAppTheme; any other theme is kept.
private fun resolveTheme(theme: AppTheme): AppTheme =
    if (theme is CustomAppTheme) DefaultAppTheme() else theme

/**
 * Takes its theme from the caller; CreateDeleteChatDialog passes one in which a CustomAppTheme has
 * been swapped for a DefaultAppTheme.
 */
@Composable
fun DeleteChat(cancel: () -> Unit, delete: () -> Unit, theme: AppTheme) {
    // Only the first button deletes; cancel is reached through the second button and by
    // dismissing the dialog.
    DefaultDialogTwoButtons(
        title = stringResource(R.string.deleteChatTitle),
        bodyText = stringResource(R.string.deleteChatMessage),
        positiveButtonText = stringResource(R.string.deleteButton),
        negativeTextButton = stringResource(R.string.cancelButton),
        onDismissAction = cancel,
        positiveAction = cancel,
        negativeAction = delete,
        theme = theme
    )
}

/**
 * Reads the theme from AppLocals.localTheme, not LocalAppTheme as most entry points here do, and
 * replaces a CustomAppTheme with a new DefaultAppTheme before drawing DeleteChat.
 */
@Composable
fun CreateDeleteChatDialog(
    cancel: () -> Unit,
    delete: () -> Unit
) {
    val theme: AppTheme = AppLocals.localTheme.current
    // A Consumable theme is replaced by the fallback theme for dialogs
    val defaultDialogsTheme: AppTheme by remember {
        // remember has no key and theme is a plain value, not State, so this derivedStateOf is
        // never re-evaluated: the resolved theme stays as the first composition produced it, even
        // if the local theme later changes.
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
    // The theme default comes from AppLocals.localTheme with no CustomAppTheme substitution, so a
    // custom theme reaches the shared layout unchanged.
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
    // The close icon is shown by default; the icon, back press and outside tap all run onDismiss,
    // which is empty unless supplied.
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
    // Same shape as createSSAlert, with the second-trial strings and the close icon shown.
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
    // The first button, labelled with enableGpsButton, runs enable; the second, with the cancel
    // label, runs cancel. The theme is used exactly as passed.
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
    // The first button, with the delete label, runs delete; the second, with the cancel label,
    // runs cancel.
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

/**
 * Reads the theme from AppLocals.localTheme and passes discard as delete and keep as cancel to
 * DeleteFromFavorites.
 */
@Composable
fun CreateDeleteFromFavoritesDialog(
    discard: () -> Unit,
    keep: () -> Unit,
) {
    val theme: AppTheme = AppLocals.localTheme.current
    // A Consumable theme is replaced by the fallback theme for dialogs
    val defaultDialogsTheme: AppTheme by remember {
        // Same keyless remember as in CreateDeleteChatDialog: a CustomAppTheme seen on the first
        // composition becomes a new DefaultAppTheme, and that choice is kept afterwards.
        derivedStateOf {
            if (theme is CustomAppTheme) DefaultAppTheme() else theme
        }
    }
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
    // Equal-width layout. The left half shows the discard label and runs discard, the right half
    // shows the keep label and runs keep, and a dismiss request also runs discard.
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

/**
 * Two captions on one line. The caller's modifier is appended after fillMaxWidth, so it adds to a
 * row that already spans the full width.
 */
@Composable
fun RowWithTexts(
    text1: String, text2: String, theme: AppTheme, modifier: Modifier = Modifier
) {
    Row(
        modifier = Modifier.fillMaxWidth().then(modifier)
    ) {
        // Weighted children are measured after unweighted ones, so text1 gets only the width that
        // text2 leaves. A long text1 is the one that shrinks and is cut with an ellipsis, while
        // text2 keeps its natural width.
        captionRegularLText(
            text = text1,
            color = colorResource(theme.textColor()),
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )

        // The start padding keeps a gap of the default padding between the two captions.
        captionMediumLText(
            text = text2,
            color = colorResource(theme.textColor()),
            modifier = Modifier.padding(start = Dimens.getDefaultPadding())
        )
    }
}

/**
 * Uses LocalAppTheme and the same keyless remember, so the theme resolved on the first composition
 * is kept. Here it is read through theme.value instead of a by delegate.
 */
@Composable
fun CreateDiscardAddPointToFavoriteDialog(discard: () -> Unit, keep: () -> Unit) {
    val appTheme = LocalAppTheme.current
    val theme = remember {
        derivedStateOf {
            // Consumable themes are replaced by the default dialog theme
            if (appTheme is CustomAppTheme) DefaultAppTheme() else appTheme
        }
    }

    DiscardAddToFavorite(discard, keep, theme.value)
}

/**
 * Composed whenever the caller includes it, but the snackbar itself appears only while
 * snackbar.show is true, animating in and out as that flag changes.
 */
@Composable
fun ShowSnackbar(snackbar: SnackbarState, theme: AppTheme) {
    // fillMaxSize with BottomCenter alignment puts the snackbar at the bottom of the available
    // area. navigationBarsPadding keeps it above the system navigation bar, and the extra padding
    // sets its side and bottom margins.
    Box(
        modifier = Modifier.fillMaxSize().navigationBarsPadding().padding(
            start = Dimens.getDefaultSpacing(),
            bottom = Dimens.getDefaultPadding(),
            end = Dimens.getDefaultSpacing()
        ), contentAlignment = Alignment.BottomCenter
    ) {
        Column {
            // Both offsets use the snackbar's own measured height: it starts one full height below
            // its resting place and slides up, and on exit slides down by the same amount.
            // Example: a 120px-tall snackbar at y enters from y + 120 and leaves towards y + 120.
            AnimatedVisibility(
                visible = snackbar.show,
                enter = slideIn(initialOffset = { IntOffset(0, it.height) }),
                exit = slideOut(targetOffset = { IntOffset(0, it.height) })
            ) {
                NotificationSnackbar(snackbar.message, theme)
            }
        }
    }
}

/**
 * showCancel decides whether the close icon appears. The icon, back press and outside tap run
 * onNegativeClick, empty by default, while the button runs onPositiveAction.
 */
@Composable
fun createShowPlayStoreDialog(
    showCancel: Boolean,
    onPositiveAction: () -> Unit,
    onNegativeClick: () -> Unit = { }
) {
    // The body is playStoreDialogText formatted with the playStoreDialogTextArg string as its
    // single argument.
    DefaultDialogOneButton(
        title = stringResource(R.string.playStoreDialogTitle),
        text = stringResource(
            R.string.playStoreDialogText,
            stringResource(R.string.playStoreDialogTextArg)
        ),
        showIcon = showCancel,
        positiveButtonText = stringResource(R.string.playStoreDialogNegativeButton),
        onDismissAction = onNegativeClick,
        positiveAction = onPositiveAction
    )
}

/**
 * Forwards the current LocalAppTheme, then onDismissAction and onPositiveAction, as positional
 * arguments.
 */
@Composable
fun CreateFailedPaymentUpdateDialog(
    onDismissAction: () -> Unit,
    onPositiveAction: () -> Unit
) {
    FailedPaymentUpdate(
        LocalAppTheme.current,
        onDismissAction,
        onPositiveAction
    )
}

/**
 * Named arguments let negativeAction be given before positiveAction; the second button, labelled
 * with the negative string, runs onNegativeAction.
 */
@Composable
fun createStoragePermissionDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    onDontAskAgain: () -> Unit = { },
    theme: AppTheme = LocalAppTheme.current
) {
    DefaultDialogTwoButtons(
        title = stringResource(R.string.storagePermissionDialogTitle),
        bodyText = stringResource(R.string.storagePermissionDialogText),
        positiveButtonText = stringResource(R.string.storagePermissionDialogNeutralButton),
        negativeTextButton = stringResource(R.string.storagePermissionDialogNegativeButton),
        onDismissAction = onDontAskAgain,
        // The first button, the allow label's, runs negativeAction.
        negativeAction = onPositiveAction,
        positiveAction = onNegativeAction,
        theme = theme
    )
}

/**
 * Replaces a CustomAppTheme with a DefaultAppTheme, then passes theme, dismiss and signUp
 * positionally to NewSignUpDialog.
 */
@Composable
fun CreateNewSignUpDialog(
    dismiss: () -> Unit,
    signUp: () -> Unit
) {
    val appTheme = LocalAppTheme.current
    // As above, remember has no keys, so the theme is resolved only on the first composition's
    // appTheme.
    val theme = remember { derivedStateOf { if (appTheme is CustomAppTheme) DefaultAppTheme() else appTheme } }
    NewSignUpDialog(
        theme.value,
        dismiss,
        signUp
    )
}

@Composable
fun createBrariliaUpdateErrorDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    theme: AppTheme = LocalAppTheme.current,
) {
    val positiveButtonText = stringResource(R.string.brariliaUpdateErrorPositiveButton)
    val negativeButtonText = stringResource(R.string.closeButton)
    val title = stringResource(R.string.brariliaUpdateErrorTitle)
    val message = stringResource(R.string.brariliaUpdateErrorMessage)

    // The dismiss slot is an empty lambda, so back press and outside tap do nothing, and the
    // dialog stays until a button callback leads the caller to stop composing it.
    DefaultDialogTwoButtons(
        title,
        message,
        positiveButtonText,
        negativeButtonText,
        {},
        onPositiveAction,
        onNegativeAction,
        theme
    )
}

/**
 * Returning early composes nothing, so setting show to false removes the sheet on the next
 * recomposition.
 */
@Composable
fun showBottomSheetDialog(sheetState: BottomDialogState) {
    if(!sheetState.show) return

    when(sheetState.dialogType) {
        DialogType.NPS_DISLIKE -> {
            shownNpsDislikeBottomSheet(sheetState)
        }
        // CUSTOM sheets, and the dialog types (drawn by AppDialog), draw nothing in this function.
        else -> {}
    }
}

/**
 * Forwards the current LocalAppTheme, then close and supportAction, positionally.
 */
@Composable
fun CreateSomethingWentWrongDialog(
    close: () -> Unit,
    supportAction: () -> Unit,
) {
    val theme: AppTheme = LocalAppTheme.current
    SomethingWentWrongDialog(theme, close, supportAction)
}

/**
 * Card content only, with no Dialog of its own: a title, a message and a close button whose click
 * runs onClick.
 */
@Composable
fun cancelSubscriptionContent(theme: AppTheme, onClick: () -> Unit) {
    // Modifier order matters here. The first padding lies outside the background, leaving a 16dp
    // side margin. The second lies inside it, insetting the content 16dp at start, end and bottom
    // and by dp11Spacing at top.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.dp16)
            .background(
                color = colorResource(theme.backgroundColor()),
                shape = RoundedCornerShape(Dimens.dp4),
            )
            .padding(
                start = Dimens.dp16,
                top = Dimens.dp11Spacing,
                end = Dimens.dp16,
                bottom = Dimens.dp16,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        HeadingsH3Text(
            stringResource(R.string.cancelSubscriptionTitle),
            colorResource(theme.headerColorRes()),
            fontWeight = FontWeight.Normal,
        )

        Spacer(modifier = Modifier.height(Dimens.dp20))
        BodyRegularText(
            text = stringResource(R.string.cancelSubscriptionMessage),
            color = colorResource(theme.textColor()),
            fontWeight = FontWeight.Normal,
        )
        Spacer(modifier = Modifier.height(Dimens.dp28))

        // The button fill is a fixed white, not a theme colour, and defaultMinSize sets only a
        // lower bound of dp8 on its height, so the content can make it taller.
        RectangularButton(
            text = stringResource(R.string.closeButton),
            theme = theme,
            backgroundColor = Color.White,
            clickAction = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = Dimens.dp8)
        )
    }
}

@Composable
fun createCancelScanDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    onDismissAction: () -> Unit,
    theme: AppTheme = LocalAppTheme.current
) {
    val title = stringResource(R.string.cancelScanTitle)
    val message = stringResource(R.string.cancelScanMessage)
    val positiveButtonText = stringResource(R.string.cancelScanPositiveButton)
    val negativeButtonText = stringResource(R.string.cancelScanNegativeButton)
    // With positional arguments, onNegativeAction lands in the positiveAction slot (second button,
    // cancelScanNegativeButton label) and onPositiveAction lands in negativeAction (first button,
    // cancelScanPositiveButton label). Each label therefore runs its matching callback.
    DefaultDialogTwoButtons(
        title,
        message,
        positiveButtonText,
        negativeButtonText,
        onDismissAction,
        onNegativeAction,
        onPositiveAction,
        theme
    )
}

/**
 * The close icon is shown; the icon, back press and outside tap run onDismissAction, and the
 * button runs onPositiveAction.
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
    // The action map is forwarded unchanged with the current theme; this function reads no keys
    // from it.
    AdBlockNeedsVpnDialog(LocalAppTheme.current, actionsMap)
}

@Composable
fun CreateSuccessfulPaymentUpdateDialog(onDismissAction: () -> Unit) {
    // Forwards the current LocalAppTheme and onDismissAction positionally.
    UpdatedPayment(LocalAppTheme.current, onDismissAction)
}

@Composable
fun createDeleteAllVirusDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    onDismissAction: () -> Unit = {},
    theme: AppTheme = LocalAppTheme.current
) {
    // Positional order puts no first and yes second, so no runs onNegativeAction and yes runs
    // onPositiveAction.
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

/**
 * After the swap, the yes button, which is first, runs onPositiveAction and the second button runs
 * onNegativeAction. Unlike the delete-all dialog, onDismissAction has no default here.
 */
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
    // another_time is first and runs onNegativeAction, and upgrade_to_premium is second and runs
    // onPositiveAction. The parameters are declared in a different order from the call, so keep
    // the names in view when editing.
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
    // The action map is passed unchanged, together with the current LocalAppTheme.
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
        // A DarkTheme is swapped for a new LightTheme under the same keyless remember rule. open
        // is passed before close, the reverse of this function's own parameter order.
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
        // Same dark-to-light substitution as CreateSpecialDeviceOSDialog; here the callbacks come
        // first and the theme last.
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
        // The reverse of the two wrappers above: a LightTheme becomes a new DarkTheme, and any
        // other theme passes through.
        derivedStateOf<AppTheme> { if (appTheme is LightTheme) DarkTheme() else appTheme }
    }
    showCancelSubscriptionDialog(dialogTheme, onDismissAction, onPositiveAction)
}

@Composable
fun CreateTurnOffBatteryOptimizationStillOnDialog(
    instruction: () -> Unit,
    onDismissAction: () -> Unit,
    caption: String
) {
    // Arguments reach BatteryStillOnDialog as theme, onDismissAction, instruction, caption, not in
    // this function's declared order.
    BatteryStillOnDialog(
        LocalAppTheme.current,
        onDismissAction,
        instruction,
        caption
    )
}

@Composable
fun createDeleteInfectedFilesDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    onDismissAction: () -> Unit,
    theme: AppTheme = LocalAppTheme.current
) {
    // ok is first and runs onPositiveAction; cancel is second and runs onNegativeAction.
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
    // The action map is forwarded unchanged, together with the current LocalAppTheme.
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
    // With the positional call below, the ok button, which is second, runs onPositiveAction.
    val title = stringResource(id = R.string.delete_virus_title)
    val message = stringResource(id = R.string.delete_virus_message)
    val cancelText = stringResource(id = R.string.cancel)
    val okText = stringResource(id = R.string.ok)
    // The first button runs the negative action (as in the delete-all dialog's no, yes).
    DefaultDialogTwoButtons(
        title,
        message,
        cancelText,
        okText,
        onDismissAction,
        onPositiveAction,
        onNegativeAction,
        theme
    )
}

@Composable
fun showNoPaidSubscriptionDialog(
    onPositiveAction: () -> Unit,
    onDismissAction: () -> Unit = {},
) {
    // The close icon is shown. Dismiss requests run onDismissAction, empty by default, and the buy
    // button runs onPositiveAction.
    DefaultDialogOneButton(
        title = stringResource(id = R.string.buy_premium),
        text = stringResource(id = R.string.no_premium_message),
        positiveButtonText = stringResource(id = R.string.buy),
        onDismissAction = onDismissAction,
        positiveAction = onPositiveAction
    )
}
