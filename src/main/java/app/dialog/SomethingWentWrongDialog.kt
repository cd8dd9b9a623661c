/*
 * Shows a modal error dialog whose card sits at the bottom of the screen and holds a close icon,
 * an error image, a title, a message and one outline button. The public composable picks the theme
 * to use, keeps it in remembered state and hands that state to the private content composable,
 * which reads every color and drawable from it. Tapping outside, pressing back or tapping the
 * close icon calls onDismiss, while the button calls onConfirm. Text comes from string resources
 * and sizes from Dimens, so the layout depends on both.
 */
package app.dialog

import app.ui.interactive.RegularOutlineButton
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
import androidx.compose.runtime.MutableState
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
import themes.DefaultAppTheme
import app.compose.view.AppShapes
import app.theme4.Dimens
import theme.AppTheme
import unnamed.BodyText
import unnamed.TitleText

/**
 * Entry point: both callbacks default to no-ops, so a caller that passes none gets a dialog that
 * does nothing when closed.
 */
@Composable
fun SomethingWentWrongDialog(
    theme : AppTheme = DefaultAppTheme(),
    onDismiss : () -> Unit = {},
    onConfirm : () -> Unit = {}
) {
    // A CustomAppTheme is swapped for a DefaultAppTheme and any other theme is used as given.
    // Because theme is the remember key, the state is rebuilt only when a theme unequal to the
    // previous one is passed in.
    val viewModel = remember(theme) {
        mutableStateOf(
            when (theme) {
                is CustomAppTheme -> DefaultAppTheme()
                else -> theme
            }
        )
    }

    // Compose calls onDismissRequest on back press or a tap outside the dialog window.
    Dialog(onDismissRequest = onDismiss) {
        DialogContent(viewModel, onDismiss, onConfirm)
    }
}

/**
 * Takes the MutableState rather than a plain theme, so reading value below makes this content
 * recompose if the state is ever written.
 */
@Composable
private fun DialogContent(
    viewModel : MutableState<AppTheme>,
    onDismiss : () -> Unit,
    onConfirm : () -> Unit
) {
    val uiState = viewModel.value
    // A full-screen box aligned bottom-center pins the card to the bottom edge, lifted by
    // dialogBottomPadding.
    Box(
        modifier = Modifier.fillMaxSize().padding(bottom = Dimens.dialogBottomPadding()),
        contentAlignment = Alignment.BottomCenter
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    colorResource(uiState.dialogBackgroundColor()),
                    RoundedCornerShape(Dimens.dialogCornerRadius())
                )
                .padding(Dimens.dialogContentPadding()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Close icon in the top corner dismisses the dialog
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopEnd
            ) {
                // The close icon uses the same onDismiss as the Dialog's own dismiss request, so
                // both routes behave alike.
                Image(
                    painter = painterResource(uiState.closeIcon()),
                    contentDescription = "",
                    modifier = Modifier.clickable(onClick = onDismiss)
                )
            }
            Image(
                painter = painterResource(uiState.errorImage()),
                contentDescription = ""
            )
            // The gap under the image reuses dialogContentPadding; the title and button gaps below
            // use their own Dimens values.
            Spacer(modifier = Modifier.height(Dimens.dialogContentPadding()))
            TitleText(
                text = stringResource(R.string.error_dialog_title),
                color = colorResource(uiState.titleColor()),
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(Dimens.titleSpacing()))
            BodyText(
                text = stringResource(R.string.error_dialog_message),
                color = colorResource(uiState.messageColor()),
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(Dimens.buttonSpacing()))
            // Text and border share buttonColor and the fill is transparent, so only the outline
            // shows; the button spans the card width and is at least 48dp tall.
            RegularOutlineButton(
                buttonText = stringResource(R.string.error_dialog_button),
                textColor = colorResource(id = uiState.buttonColor()),
                borderColor = colorResource(id = uiState.buttonColor()),
                backgroundColor = Color.Transparent,
                shape = AppShapes.buttonShape,
                modifier = Modifier
                    .defaultMinSize(minHeight = 48.dp)
                    .fillMaxWidth()
                    .background(Color.Transparent, RoundedCornerShape(Dimens.buttonCornerRadius())),
                clickAction = onConfirm
            )
        }
    }
}
