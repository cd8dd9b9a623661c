/*
 * Renders a notice that the payment method was updated: a close icon, a payment icon, a centred
 * heading and message, and a single button. The theme is resolved into safeViewModel the same way
 * as in the annual plan dialog, so a CustomAppTheme is swapped for a new DefaultAppTheme before
 * any icon or colour is read. The close icon, the button and any dismiss request all call
 * onDismiss, so the caller sees one exit whichever way the user leaves.
 */
package app.dialog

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
import androidx.compose.ui.window.Dialog
import theme.AppTheme
import themes.DefaultAppTheme
import unnamed.BodyRegularText
import unnamed.HeadingsH3Text
import app.theme4.Dimens.buttonCornerRadius
import app.theme4.Dimens.cardPadding
import app.theme4.Dimens.dialogContentPadding
import app.theme4.Dimens.dialogCornerRadius
import app.theme4.Dimens.itemSpacing
import app.theme4.Dimens.sectionSpacing
import com.ralvidor.connect.R

@Composable
fun UpdatedPayment(
    viewModel: AppTheme = DefaultAppTheme(),
    onDismiss: () -> Unit = {}
) {
    // A ConstantsProvider theme is replaced by the default dialog theme
    val safeViewModel by remember(viewModel) {
        // The remember call is keyed on viewModel, so the theme is picked again only when a
        // different instance arrives. It is never reassigned after that.
        mutableStateOf<AppTheme>(
            if (viewModel is CustomAppTheme) {
                DefaultAppTheme()
            } else {
                viewModel
            }
        )
    }

    // No DialogProperties are passed, so the platform default dialog width applies here, unlike
    // the full-width annual plan dialog.
    Dialog(onDismissRequest = onDismiss) {
        // BottomCenter alignment anchors the card to the bottom of the dialog area, leaving an
        // itemSpacing gap below it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = itemSpacing),
            contentAlignment = Alignment.BottomCenter
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        colorResource(safeViewModel.dialogBackgroundColor),
                        RoundedCornerShape(dialogCornerRadius)
                    )
                    .padding(dialogContentPadding),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    Image(
                        painter = painterResource(safeViewModel.closeIcon),
                        contentDescription = "",
                        modifier = Modifier.clickable(onClick = onDismiss)
                    )
                }

                // The payment icon comes from the resolved theme and has an empty content
                // description.
                Image(
                    painter = painterResource(safeViewModel.paymentIcon),
                    contentDescription = ""
                )

                Spacer(modifier = Modifier.height(dialogContentPadding))

                HeadingsH3Text(
                    text = stringResource(R.string.updated_payment_title),
                    color = colorResource(safeViewModel.primaryTextColor),
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(cardPadding))

                // The message uses secondaryTextColor, set apart from the primary-coloured heading
                // above it.
                BodyRegularText(
                    text = stringResource(R.string.updated_payment_message),
                    color = colorResource(safeViewModel.secondaryTextColor),
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(sectionSpacing))

                // No backgroundColor is passed here, unlike the annual plan button. The button
                // calls onDismiss, so acknowledging the notice and closing it reach the caller as
                // the same event.
                RectangularButton(
                    text = stringResource(R.string.updated_payment_button),
                    theme = safeViewModel,
                    textColor = Color.White,
                    shape = RoundedCornerShape(buttonCornerRadius),
                    clickAction = onDismiss
                )
            }
        }
    }
}
