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

@Composable
fun createNeedToReconnectDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    dismissAction: () -> Unit = { },
    theme: AppTheme = LocalAppTheme.current
) {
    // Theme defaults to the current LocalAppTheme, so callers override it only for a different
    // look.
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
    Box(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
        // Dialog draws in its own window, so the outer Box's size does not limit the card. A back
        // press or a tap outside calls the same onDismissAction as the close icon.
        Dialog(onDismissRequest = { onDismissAction() }) {
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .background(colorResource(theme.backgroundColor), RoundedCornerShape(Dimens.dp12)),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // With showIcon false there is no close control inside the card, and only a back
                // press or an outside tap reaches onDismissAction.
                if (showIcon) {
                    // Close icon in the top end corner
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = Dimens.dp16, end = Dimens.dp16),
                        contentAlignment = Alignment.TopEnd
                    ) {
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
                // An empty title is still laid out with its padding, so the gap above the body
                // text stays.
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
                // The button only runs positiveAction and does not close the dialog. It stays on
                // screen until the caller stops composing it.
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

@Composable
fun shownNpsDislikeBottomSheet(
    sheet: BottomDialogState
) {
    // The arguments are passed by position, so their order must match NpsBottomSheet's parameters.
    // imePadding keeps the sheet above the on-screen keyboard.
    NpsBottomSheet(
        LocalAppTheme.current,
        Modifier.imePadding(),
        sheet.title,
        sheet.description,
        sheet.actionsMap
    )
}

@Composable
fun createNowAvailableSSDialog(
    onPositiveAction: () -> Unit,
    dismissAction: () -> Unit = {}
) {
    // No close icon is shown here, so a back press or an outside tap runs dismissAction, which
    // does nothing unless one is passed.
    DefaultDialogOneButton(
        title = stringResource(id = R.string.nowAvailableTitle),
        text = stringResource(id = R.string.nowAvailableText),
        showIcon = false,
        positiveButtonText = stringResource(id = R.string.nowAvailableButton),
        onDismissAction = dismissAction,
        positiveAction = onPositiveAction
    )
}

@Composable
fun showTrialEndDialog(
    subscribeAction: () -> Unit = {},
    dismissAction: () -> Unit = {}
) {
    // Both callbacks default to no-ops, so without arguments a back press or outside tap changes
    // nothing and the dialog stays until the caller removes it.
    DefaultDialogOneButton(
        title = stringResource(id = R.string.trialEndTitle),
        text = stringResource(id = R.string.trialEndText),
        positiveButtonText = stringResource(id = R.string.trialEndButton),
        showIcon = false,
        onDismissAction = dismissAction,
        positiveAction = subscribeAction
    )
}
