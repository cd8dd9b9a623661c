/*
 * Shows a two-step prompt, anchored at the bottom of the screen, about hiding a notification.
 * Every callback comes from the resultData map under a fixed key, and each is read by a small
 * helper that falls back to a no-op when the key is missing. The first step offers two choices,
 * and either one switches a local flag to the second step before calling its callback. The second
 * step offers only a done button. Closing, by the icon or by a dismiss request, runs the close
 * callback at either step.
 */
package app.dialog

import app.ui.interactive.RegularOutlineButton
import app.ui.interactive.RectangularButton
import themes.DefaultAppTheme
import themes.CustomAppTheme
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.ralvidor.connect.R
import locals.LocalAppTheme
import theme.AppTheme
import app.theme4.Dimens
import app.compose.view.DialogButtonShape
import unnamed.DescriptionText
import unnamed.TitleText

/**
 * This returns the callback stored under "done", or a no-op when the key is absent or null; a
 * value of any other type fails the cast.
 */
private fun doneAction(map: Map<String, Any?>): () -> Unit =
    map["done"] as (() -> Unit)? ?: {}

/**
 * A caller that passes nothing gets an empty map, so the buttons only switch steps, and neither
 * the close icon nor a dismiss request does anything.
 */
@Composable
fun RemoveNotificationDialog(resultData: Map<String, Any?> = emptyMap()) {
    val localTheme = LocalAppTheme.current
    // The overlay theme is swapped for the standard one inside this dialog
    val theme by remember(localTheme) {
        // The theme choice is keyed on the local theme, so it is made again when the provided
        // theme changes, and any theme that is not a CustomAppTheme is used as it is.
        mutableStateOf<AppTheme>(if (localTheme is CustomAppTheme) DefaultAppTheme() else localTheme)
    }
    // Each callback is resolved inside a remember block keyed on resultData, so passing a
    // different map instance resolves all four again.
    val onClose by remember(resultData) { derivedStateOf { closeAction(resultData) } }
    val onDontShowAgain by remember(resultData) { derivedStateOf { dontShowAgainAction(resultData) } }
    val onNeverShow by remember(resultData) { derivedStateOf { neverShowAction(resultData) } }
    val onDone by remember(resultData) { derivedStateOf { doneAction(resultData) } }
    // Because it is unkeyed, the step survives recomposition but starts over at the first step
    // whenever the dialog leaves and re-enters composition.
    val isFirstStep = remember { mutableStateOf(true) }
    // Outside taps and back presses go to the same close callback as the close icon, and nothing
    // here hides the dialog on its own.
    Dialog(onDismissRequest = onClose) {
        // The box fills the window and aligns the card to the bottom center, with padding that
        // keeps it off the bottom edge.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = Dimens.contentPadding),
            contentAlignment = Alignment.BottomCenter
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(theme.cardBackgroundColor), RoundedCornerShape(Dimens.cardCornerRadius))
                    .padding(Dimens.itemSpacing),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    Image(
                        painter = painterResource(theme.closeIcon),
                        contentDescription = "",
                        modifier = Modifier.clickable(onClick = onClose)
                    )
                }
                Image(
                    painter = painterResource(theme.notificationIcon),
                    contentDescription = ""
                )
                Spacer(modifier = Modifier.height(Dimens.itemSpacing))
                // The title and the spacing below it change with the step, and the first step uses
                // the wider section gap.
                TitleText(
                    stringResource(
                        if (isFirstStep.value) R.string.remove_notification_title
                        else R.string.remove_notification_done_title
                    ),
                    colorResource(theme.titleTextColor),
                    textAlign = TextAlign.Center
                )
                Spacer(
                    modifier = Modifier.height(
                        if (isFirstStep.value) Dimens.sectionSpacing else Dimens.buttonSpacing
                    )
                )
                // The second step shows a description and a done button that only calls the done
                // callback.
                if (!isFirstStep.value) {
                    DescriptionText(
                        stringResource(R.string.remove_notification_done_description),
                        colorResource(localTheme.secondaryTextColor)
                    )
                    Spacer(modifier = Modifier.height(Dimens.sectionSpacing))
                    RectangularButton(
                        stringResource(R.string.done),
                        theme,
                        textColor = Color.White,
                        shape = DialogButtonShape,
                        clickAction = onDone
                    )
                } else {
                    // The step flag is set before the callback runs, so the switch to the
                    // confirmation step does not depend on what the callback does.
                    RectangularButton(
                        stringResource(R.string.dont_show_again),
                        theme,
                        textColor = Color.White,
                        shape = DialogButtonShape,
                        clickAction = {
                            isFirstStep.value = false
                            onDontShowAgain()
                        }
                    )
                    Spacer(modifier = Modifier.height(Dimens.buttonSpacing))
                    // The outline button fills the width with a 48 dp minimum height, and it keeps
                    // the same order of setting the flag and then running the callback.
                    RegularOutlineButton(
                        stringResource(R.string.never_show),
                        colorResource(theme.outlineButtonColor),
                        colorResource(theme.outlineButtonColor),
                        Color.Transparent,
                        shape = DialogButtonShape,
                        modifier = Modifier
                            .defaultMinSize(minHeight = 48.dp)
                            .fillMaxWidth(),
                        clickAction = {
                            isFirstStep.value = false
                            onNeverShow()
                        }
                    )
                }
            }
        }
    }
}

/**
 * This is the same lookup as doneAction, applied to the "close" key.
 */
private fun closeAction(map: Map<String, Any?>): () -> Unit =
    map["close"] as (() -> Unit)? ?: {}

private fun dontShowAgainAction(map: Map<String, Any?>): () -> Unit =
    map["dont show again"] as (() -> Unit)? ?: {}

private fun neverShowAction(map: Map<String, Any?>): () -> Unit =
    map["never show"] as (() -> Unit)? ?: {}
