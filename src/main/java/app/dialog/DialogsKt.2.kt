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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog

import app.theme4.Dimens.buttonEndPadding
import app.theme4.Dimens.dialogCornerRadius
import app.theme4.Dimens.modalDialogActionsSpacing
import app.theme4.Dimens.modalDialogTextHorizontalPadding
import app.theme4.Dimens.modalDialogTextVerticalPadding
import app.theme4.Dimens.modifierGeneralPadding

import locals.LocalAppTheme

import com.ralvidor.connect.R

import theme.AppTheme

import themes.CustomAppTheme
import themes.DefaultAppTheme

import unnamed.body1Text
import unnamed.buttonText
import unnamed.titleText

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
    // Dialog content is shown in its own window, so this Box's size does not constrain the dialog.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        Dialog(
            onDismissRequest = onDismissAction
        ) {
            // The background is drawn with the rounded shape, so the corners follow
            // dialogCornerRadius. Height wraps the title, body and buttons.
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .background(
                        colorResource(theme.dialogBackgroundColor()),
                        RoundedCornerShape(dialogCornerRadius())
                    )
            ) {
                // The top padding uses the horizontal value, so the title is as far from the top
                // edge as from the sides. The body below uses the vertical value.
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
                // Matches the spacer after the row, giving the buttons equal space above and
                // below.
                Spacer(
                    modifier = Modifier.height(modalDialogActionsSpacing())
                )
                Row(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // This weighted spacer takes whatever width the buttons leave, pushing both
                    // buttons to the end of the row. It only works because the Row fills the
                    // dialog width.
                    Spacer(
                        modifier = Modifier.weight(1f)
                    )
                    // Fixed children are measured before the weighted spacer, so this keeps a
                    // start gap even when long labels leave the spacer no width.
                    Spacer(
                        modifier = Modifier.width(modalDialogTextHorizontalPadding())
                    )
                    buttonText(
                        text = positiveButtonText,
                        color = colorResource(theme.actionTextColor()),
                        modifier = Modifier
                            .clickable(onClick = negativeAction),
                    )
                    Spacer(
                        modifier = Modifier.width(modalDialogTextHorizontalPadding())
                    )
                    // Padding comes before clickable, so the end padding sits outside the tappable
                    // area.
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
    // Unlike DefaultDialogTwoButtons, the Dialog is not wrapped in a Box.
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
            Row(
                modifier = Modifier.fillMaxWidth()
            ) {
                // Weight comes first, then clickable, then padding, so the tap area covers this
                // button's whole half of the row, padding included.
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
                // Both buttons have weight 1f, so each always gets half the row width, whatever
                // the label lengths.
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
 * By default the dismiss action does nothing. Callers that need to react to a dismissal must pass
 * their own.
 */
@Composable
fun createOfflineDialog(
    onPositiveAction: () -> Unit,
    onDismissAction: () -> Unit = {}
) {
    // No title is passed. Only the body text and a single button label are given.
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
    // The theme comes from the nearest LocalAppTheme provider, not from a parameter. actionsMap is
    // passed on unchanged.
    PurchaseFailedSheet(LocalAppTheme.current, actionsMap as Map<String, () -> Unit>)
}

// A CustomAppTheme is replaced by a new DefaultAppTheme; any other theme is kept.
private fun resolveTheme(theme: AppTheme): AppTheme =
    if (theme is CustomAppTheme) DefaultAppTheme() else theme
