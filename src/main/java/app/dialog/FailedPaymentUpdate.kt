/*
 * Shows a failed-payment dialog as a rounded card pinned to the bottom of the dialog window. The
 * card holds a close icon, a warning icon, a centred title and message, and a retry button. One
 * theme is resolved up front, and every color and icon is read from it. The close icon and the
 * dialog's own dismiss request both run onDismissAction, while only the button runs onRetryAction.
 */
package app.dialog

import androidx.compose.ui.graphics.Color
import app.ui.interactive.RectangularButton
import themes.CustomAppTheme
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import com.ralvidor.connect.R
import themes.DefaultAppTheme
import app.theme4.Dimens
import theme.AppTheme
import unnamed.DescriptionText
import unnamed.TitleText

/**
 * Every parameter has a default, so a bare call shows the dialog with DefaultAppTheme and
 * callbacks that do nothing, and the dialog stays on screen until the caller stops composing it.
 */
@Composable
fun FailedPaymentUpdate(
    theme: AppTheme = DefaultAppTheme(),
    onDismissAction: () -> Unit = {},
    onRetryAction: () -> Unit = {},
) {
    // a ConstantsProvider theme is replaced by the default dialog theme
    val state = remember(theme) { mutableStateOf(if (theme is CustomAppTheme) DefaultAppTheme() else theme) }
    Dialog(onDismissRequest = onDismissAction) {
        // Filling the dialog area and aligning to BottomCenter, with spacingLarge left below,
        // keeps the card at the bottom edge rather than centred.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = Dimens.spacingLarge),
            contentAlignment = Alignment.BottomCenter) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(state.value.cardBackgroundColor), RoundedCornerShape(Dimens.dialogCornerRadius))
                    .padding(Dimens.screenPadding),
                horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.CenterEnd) {
                    // The full-width parent aligned to CenterEnd puts this icon at the trailing
                    // edge, and tapping it runs the same callback as a back press or an outside
                    // tap.
                    Image(
                        painter = painterResource(state.value.closeIcon),
                        contentDescription = "",
                        modifier = Modifier.clickable(onClick = onDismissAction))
                }
                Image(
                    painter = painterResource(state.value.warningIcon),
                    contentDescription = "")
                Spacer(modifier = Modifier.height(Dimens.screenPadding))
                TitleText(
                    stringResource(R.string.failed_payment_title),
                    colorResource(state.value.titleColor),
                    textAlign = TextAlign.Center)
                Spacer(modifier = Modifier.height(Dimens.spacingTiny))
                DescriptionText(
                    stringResource(R.string.failed_payment_message),
                    colorResource(state.value.bodyColor),
                    textAlign = TextAlign.Center)
                Spacer(modifier = Modifier.height(Dimens.spacingSmall))
                // The button gets the resolved theme, not the raw parameter, and its text stays
                // white whatever the theme.
                RectangularButton(
                    text = stringResource(R.string.failed_payment_action),
                    theme = state.value,
                    textColor = Color.White,
                    shape = RoundedCornerShape(Dimens.cornerRadius),
                    clickAction = onRetryAction,
                )
            }
        }
    }
}
