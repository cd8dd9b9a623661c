/*
 * Shows a modal dialog with a close icon, the nativeKillSwitch title and description, and two
 * stacked outline buttons, all styled from the theme supplied through LocalAppTheme. The caller
 * decides what each choice does through three callbacks: the close icon and any dismiss request go
 * to onTertiaryAction, the general_turnOff button goes to onNegativeAction, and the
 * general_doItLater button goes to onPositiveAction. The dialog holds no state of its own, so it
 * stays on screen for as long as the caller keeps composing it.
 */
package app.dialog

import app.ui.interactive.RegularOutlineButton
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import locals.LocalAppTheme
import com.ralvidor.connect.R
import app.compose.view.ButtonShape
import app.theme4.Dimens
import app.ui.interactive.resolveColor
import unnamed.HeaderText
import unnamed.MessageText

@Composable
fun NativeKillSwitchDialog(  onPositiveAction: () -> Unit ,
                             onNegativeAction: () -> Unit ,
                             onTertiaryAction: () -> Unit = { } )
{
    // The theme comes from a CompositionLocal, so every icon and colour below follows whatever
    // theme the nearest provider supplies, and a newly provided theme recomposes the dialog.
    val theme = LocalAppTheme.current
    // The Box sits in the caller's layout, while Dialog draws its content in a separate window, so
    // the Box's size does not constrain the dialog.
    Box(Modifier.fillMaxWidth().wrapContentHeight())
    {
        // Back presses and taps outside the dialog go to onTertiaryAction, the same callback as
        // the close icon. With the default no-op, those gestures leave the dialog showing.
        Dialog(
            onDismissRequest = onTertiaryAction
        )
        {
            // The background is given the rounded shape, so the fill follows the dialog's corner
            // radius. Every child is centred horizontally.
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(resolveColor(theme.dialogBackgroundColor), RoundedCornerShape(Dimens.dialogCornerRadius)),
                horizontalAlignment = Alignment.CenterHorizontally
            )
            {
                // TopEnd alignment with top and end padding pins the close icon 8dp in from the
                // dialog's top-right corner.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = Dimens.dp8, end = Dimens.dp8),
                    contentAlignment = Alignment.TopEnd
                )
                {
                    Image(
                        painter = painterResource(theme.dialogCloseIcon),
                        contentDescription = "",
                        modifier = Modifier
                            .clickable { onTertiaryAction() }
                    )
                }
                HeaderText(
                    text = stringResource(R.string.nativeKillSwitch_title),
                    textAlign = TextAlign.Center,
                    color = colorResource(theme.dialogTextColor),
                    modifier = Modifier.padding(start = Dimens.dp8, top = Dimens.dp8, end = Dimens.dp8)
                )
                MessageText(
                    text = stringResource(R.string.nativeKillSwitch_description),
                    textAlign = TextAlign.Center,
                    color = resolveColor(theme.dialogTextColor),
                    modifier = Modifier.padding(start = Dimens.dp8, top = Dimens.dp16, end = Dimens.dp8)
                )

                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = Dimens.dp8, top = Dimens.dp4, end = Dimens.dp8, bottom = Dimens.dp8)
                )
                {
                    // The turnOff label is wired to onNegativeAction, not the positive callback.
                    // The accent colour is used for both the text and the border.
                    RegularOutlineButton(
                        buttonText = stringResource(R.string.general_turnOff),
                        textColor = colorResource(theme.accentColor),
                        borderColor = colorResource(theme.accentColor),
                        shape = ButtonShape,
                        backgroundColor = Color.Gray,
                        modifier = Modifier
                            .fillMaxWidth()
                            .defaultMinSize(minHeight = Dimens.buttonMinHeight),
                        clickAction = { onNegativeAction() }
                    )
                    Spacer(Modifier.height(Dimens.dp8))
                    // The trailing lambda fills RegularOutlineButton's last function parameter, so
                    // the doItLater label triggers onPositiveAction.
                    RegularOutlineButton(
                        textColor = colorResource(theme.accentColor),
                        modifier = Modifier
                            .fillMaxWidth()
                            .defaultMinSize(minHeight = Dimens.buttonMinHeight),
                        buttonText = stringResource(R.string.general_doItLater)
                    ) { onPositiveAction() }
                }
            }
        }
    }
}
