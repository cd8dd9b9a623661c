/*
 * Shows a centred modal dialog that reports a threat count with a title, a message, an image and a
 * hint, followed by two full-width buttons. The theme comes from the AppLocals.LocalAppTheme
 * composition local, not from a parameter, so the colours and image follow whatever value is
 * provided above this call. Each user action maps to one of three caller callbacks: dismissal, the
 * outline button and the filled button. The dialog keeps no state; the caller decides when it is
 * shown by composing it or not.
 */
package app.dialog

import app.ui.interactive.RegularButton
import app.ui.interactive.RegularOutlineButton
import unnamed.captionRegularLText
import unnamed.titleSemiBoldText
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import app.theme4.Dimens
import locals.AppLocals
import com.ralvidor.connect.R

@Composable
fun createThreatsDetectedDialog(
    threatsCount: String,
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    onDismissAction: () -> Unit
) {
    // Reading .current ties this composable to the nearest provider of LocalAppTheme, and it
    // recomposes if that value changes.
    val theme = AppLocals.LocalAppTheme.current
    // Dismissal has its own callback, separate from the negative button, so the caller can treat
    // tapping outside differently from declining.
    Dialog(
        onDismissRequest = onDismissAction,
    ) {
        // Background comes before padding, so the rounded fill spans the padding; top uses
        // headerSpacing and bottom uses footerSpacing.
        Column(
            modifier = Modifier
                .background(
                    color = colorResource(id = theme.dialogBackgroundColor()),
                    shape = RoundedCornerShape(Dimens.defaultCornerRadius())
                )
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(
                    start = Dimens.contentPadding(),
                    end = Dimens.contentPadding(),
                    top = Dimens.headerSpacing(),
                    bottom = Dimens.footerSpacing()
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This inner column adds extra horizontal padding to the text and image only, so the
            // buttons below are wider than the text block. It sets no horizontal alignment, so its
            // children line up at the start.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.sectionSpacing()),
            ) {
                // threatsCount is inserted into the title string unchanged as a format argument,
                // so the caller must pass it already formatted.
                titleSemiBoldText(
                    text = stringResource(id = R.string.threatsDetectedTitle, threatsCount),
                    color = colorResource(id = theme.primaryTextColor()),
                )

                Spacer(modifier = Modifier.height(Dimens.sectionSpacing()))

                captionRegularLText(
                    text = stringResource(id = R.string.threatsDetectedMessage),
                    color = colorResource(id = theme.primaryTextColor()),
                )

                Spacer(modifier = Modifier.height(Dimens.contentPadding()))

                // A tint of Color.Unspecified makes Icon draw the themed image in its own colours
                // instead of tinting it with the content colour.
                Icon(
                    painter = painterResource(id = theme.threatsImage()),
                    contentDescription = "",
                    tint = Color.Unspecified,
                )

                Spacer(modifier = Modifier.height(Dimens.contentPadding()))

                captionRegularLText(
                    text = stringResource(id = R.string.threatsDetectedHint),
                    color = colorResource(id = theme.secondaryTextColor()),
                )
            }

            Spacer(modifier = Modifier.height(Dimens.footerSpacing()))

            // The negative action is drawn above the positive one.
            RegularOutlineButton(
                buttonText = stringResource(id = R.string.threatsDetectedNegativeButton),
                textColor = colorResource(id = theme.accentColor()),
                borderColor = colorResource(id = theme.accentColor()),
                backgroundColor = Color.Unspecified,
                modifier = Modifier.fillMaxWidth(),
                clickAction = onNegativeAction,
            )

            Spacer(modifier = Modifier.height(Dimens.itemSpacing()))

            // The positive button sets only the text colour to the accent; everything else is left
            // to RegularButton's defaults.
            RegularButton(
                buttonText = stringResource(id = R.string.threatsDetectedPositiveButton),
                textColor = colorResource(id = theme.accentColor()),
                modifier = Modifier.fillMaxWidth(),
                clickAction = onPositiveAction,
            )
        }
    }
}
