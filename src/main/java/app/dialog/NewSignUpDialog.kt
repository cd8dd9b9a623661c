/*
 * Shows a sign-up offer as a rounded card inside a Compose Dialog. NewSignUpDialog only sets up
 * the window and hands both callbacks to the private DialogContent, which builds the layout.
 * Colours and icons come from resource ids held by the AppTheme and are resolved while composing,
 * so switching the theme re-colours the card. The close icon and a system dismissal both call the
 * dismiss callback, and the button calls the confirm callback. The dialog stays on screen for as
 * long as the caller keeps composing it, so the caller's callbacks must remove it to close it.
 */
package app.dialog

import app.ui.interactive.RectangularButton
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import themes.DefaultAppTheme
import app.theme4.Dimens.buttonCornerRadius
import app.theme4.Dimens.cardCornerRadius
import app.theme4.Dimens.contentPadding
import app.theme4.Dimens.innerPadding
import app.theme4.Dimens.itemSpacing
import app.theme4.Dimens.sectionSpacing
import app.theme4.Dimens.smallSpacing
import com.ralvidor.connect.R
import app.compose.view.boxShape
import app.compose.view.chipShape
import theme.AppTheme
import unnamed.bodyText
import unnamed.emphasisText
import unnamed.labelText
import unnamed.titleText

/**
 * Every parameter has a default, so a bare call renders with DefaultAppTheme and callbacks that do
 * nothing, in which case dismissing has no effect.
 */
@Composable
fun NewSignUpDialog(
    appTheme: AppTheme = DefaultAppTheme(),
    onDismissRequest: () -> Unit = {},
    onConfirm: () -> Unit = {}
) {
    // Turning off the platform default width lets the card span the whole window width. The
    // horizontal contentPadding in DialogContent then supplies the side margins instead.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        ),
    ) {
        // onDismissRequest is passed on as onDismiss, so the close icon and a back press or
        // outside tap go through one handler.
        DialogContent(appTheme, onConfirm, onDismissRequest)
    }
}
@Composable
private fun DialogContent(appTheme: AppTheme, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // The box fills the window and centres the card. The bottom padding shortens the area the card
    // is centred in, which lifts the card by half of sectionSpacing. For example, a 16dp value
    // would put the card 8dp above the window centre.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = sectionSpacing)
            .padding(horizontal = contentPadding),
        contentAlignment = Alignment.Center
    ) {
        // The background is applied before the padding, so the rounded fill takes in the padding
        // and the content sits inset inside it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(appTheme.dialogBackgroundColor), RoundedCornerShape(cardCornerRadius))
                .padding(contentPadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Close icon aligned to the end of the card
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                // The image itself is the close target, and an empty contentDescription gives it
                // no spoken label.
                Image(
                    painter = painterResource(appTheme.closeIcon),
                    contentDescription = "",
                    modifier = Modifier.clickable(onClick = onDismiss)
                )
            }
            titleText(
                stringResource(R.string.signUpTitle),
                colorResource(appTheme.primaryTextColor),
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(itemSpacing))
            // The inner info box sits on a separate themed background with boxShape and holds the
            // highlight row and the description.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(appTheme.infoBoxBackgroundColor), boxShape)
                    .padding(innerPadding)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the highlight whatever width the badge leaves over.
                    // wrapContentWidth(Start) keeps a short highlight on the left of that slot.
                    emphasisText(
                        stringResource(R.string.signUpHighlight),
                        colorResource(appTheme.primaryTextColor),
                        modifier = Modifier.wrapContentWidth(Alignment.Start).weight(1f)
                    )
                    Spacer(Modifier.width(sectionSpacing))
                    // The badge chip is drawn with a background and then padding, so the chip
                    // shape surrounds the padded icon and label. Its icon uses a fixed gray tint
                    // instead of a theme colour.
                    Row(
                        modifier = Modifier
                            .background(colorResource(appTheme.badgeBackgroundColor), chipShape)
                            .padding(horizontal = sectionSpacing, vertical = smallSpacing)
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(appTheme.badgeIcon),
                            contentDescription = "",
                            tint = Color.Gray
                        )
                        Spacer(Modifier.width(smallSpacing))
                        labelText(stringResource(R.string.signUpBadge))
                    }
                }
                Spacer(Modifier.height(sectionSpacing))
                bodyText(
                    stringResource(R.string.signUpDescription),
                    colorResource(appTheme.secondaryTextColor)
                )
            }
            Spacer(Modifier.height(sectionSpacing))
            // The footer text takes the width left after the five icons and their innerPadding
            // gaps. TextAlign.End keeps it next to the icons, and a long text is cut off with an
            // ellipsis instead of pushing the icons aside.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = itemSpacing, vertical = innerPadding),
                horizontalArrangement = Arrangement.spacedBy(innerPadding, Alignment.Start),
                verticalAlignment = Alignment.CenterVertically
            ) {
                bodyText(
                    stringResource(R.string.signUpFooter),
                    colorResource(appTheme.accentColor),
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                // The five footer icons appear in the fixed order first to fifth, all tinted with
                // the theme's accent colour like the footer text.
                Icon(
                    imageVector = ImageVector.vectorResource(appTheme.firstFooterIcon),
                    contentDescription = "",
                    tint = colorResource(appTheme.accentColor)
                )
                Icon(
                    imageVector = ImageVector.vectorResource(appTheme.secondFooterIcon),
                    contentDescription = "",
                    tint = colorResource(appTheme.accentColor)
                )
                Icon(
                    imageVector = ImageVector.vectorResource(appTheme.thirdFooterIcon),
                    contentDescription = "",
                    tint = colorResource(appTheme.accentColor)
                )
                Icon(
                    imageVector = ImageVector.vectorResource(appTheme.fourthFooterIcon),
                    contentDescription = "",
                    tint = colorResource(appTheme.accentColor)
                )
                Icon(
                    imageVector = ImageVector.vectorResource(appTheme.fifthFooterIcon),
                    contentDescription = "",
                    tint = colorResource(appTheme.accentColor)
                )
            }
            Spacer(Modifier.height(itemSpacing))
            // The button only calls onConfirm and does not close the dialog itself. Its text
            // colour is a fixed green, while the rest of its look comes from the theme.
            RectangularButton(
                text = stringResource(R.string.signUpButton),
                theme = appTheme,
                textColor = Color.Green,
                shape = RoundedCornerShape(buttonCornerRadius),
                clickAction = onConfirm
            )
        }
    }
}
