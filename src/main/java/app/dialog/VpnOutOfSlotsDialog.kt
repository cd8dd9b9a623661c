/*
 * Shows a dialog saying the VPN has no free device slots and offers three ways on: buying more
 * slots, logging out another device, or managing devices. Every color and icon comes from the
 * theme parameter, which defaults to the value supplied through LocalAppTheme. Each of the three
 * actions is wired to exactly one control. onDismissAction runs both from the dialog's own dismiss
 * request and from the close icon. The composable keeps no state, so hiding the dialog is left to
 * the caller.
 */
package app.dialog

import androidx.compose.ui.graphics.Color
import app.ui.interactive.RegularOutlineButton
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.ralvidor.connect.R
import locals.LocalAppTheme
import app.theme4.Dimens
import app.ui.interactive.resolveColor
import theme.AppTheme
import unnamed.BodyText
import unnamed.ButtonText
import unnamed.HeadlineText
import unnamed.LabelText

/**
 * Only theme has a default, so callers must supply all four callbacks.
 */
@Composable
fun VpnOutOfSlotsDialog(
    theme: AppTheme = LocalAppTheme.current,
    onDismissAction: () -> Unit,
    buyMoreSlotsAction: () -> Unit,
    logOutOtherDeviceAction: () -> Unit,
    manageDevicesAction: () -> Unit,
) {
    Dialog(onDismissRequest = onDismissAction) {
        // The card background goes through resolveColor on theme.dialogBackground, while every
        // other color in this dialog is read with colorResource. The card's corner radius reuses
        // screenPadding, the same value as its inner padding.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .background(resolveColor(theme.dialogBackground), RoundedCornerShape(Dimens.screenPadding))
                    .padding(Dimens.screenPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // close icon aligned to the end
            Row(modifier = Modifier.fillMaxWidth()) {
                // This weighted spacer takes all the free width, which pushes the close icon to
                // the end of the row.
                Spacer(modifier = Modifier.weight(1f))
                Image(
                    painter = painterResource(theme.closeIcon),
                    contentDescription = "",
                    modifier =
                        Modifier.clickable {
                            onDismissAction()
                        },
                )
            }
            Spacer(modifier = Modifier.height(Dimens.spacingMedium))
            Image(painter = painterResource(theme.deviceIcon), contentDescription = "")
            Spacer(modifier = Modifier.height(Dimens.spacingSmall))
            // primary text
            HeadlineText(
                stringResource(R.string.vpn_out_of_slots_title),
                colorResource(theme.primaryTextColor),
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(Dimens.spacingLarge))
            // secondary text
            BodyText(
                stringResource(R.string.vpn_out_of_slots_message),
                colorResource(theme.primaryTextColor),
                textAlign = TextAlign.Center,
            )
            // Below, the Surface gives the rounded shape, and the inner Row paints the same
            // secondaryTextColor and is the clickable area, so a tap anywhere across the full
            // width runs buyMoreSlotsAction.
            Spacer(modifier = Modifier.height(Dimens.spacingSmall))
            // buy more slots button
            Surface(
                shape = RoundedCornerShape(Dimens.cornerRadius),
                color = colorResource(theme.secondaryTextColor),
            ) {
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .background(colorResource(theme.secondaryTextColor))
                            .clickable { buyMoreSlotsAction() },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Matching weight-1 spacers on both sides split the leftover width evenly,
                    // which centres the label and arrow as one group. For example, with 100dp of
                    // slack, each side gets 50dp.
                    Spacer(modifier = Modifier.weight(1f))
                    ButtonText(
                        stringResource(R.string.vpn_out_of_slots_buy_more),
                        Color.White,
                        modifier = Modifier.padding(vertical = Dimens.spacingTiny),
                    )
                    Spacer(modifier = Modifier.width(Dimens.spacingLarge))
                    // rightArrow is loaded with ImageVector.vectorResource, so it has to name a
                    // vector drawable, unlike the other icons, which go through painterResource.
                    Image(imageVector = ImageVector.vectorResource(theme.rightArrow), contentDescription = "")
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
            // The log-out button below uses secondaryTextColor for both its text and its outline
            // over a transparent fill. The same color fills the buy button, so changing it
            // restyles both. Its 48dp minimum height keeps the tap target at least that tall.
            Spacer(modifier = Modifier.height(Dimens.screenPadding))
            // log out other device button
            RegularOutlineButton(
                buttonText = stringResource(R.string.vpn_out_of_slots_log_out),
                textColor = colorResource(theme.secondaryTextColor),
                borderColor = colorResource(theme.secondaryTextColor),
                backgroundColor = Color.Transparent,
                modifier = Modifier.fillMaxWidth().defaultMinSize(minHeight = 48.dp),
                clickAction = logOutOtherDeviceAction,
            )
            Spacer(modifier = Modifier.height(Dimens.screenPadding))
            // manage devices row
            Row(
                modifier = Modifier.fillMaxWidth().clickable { manageDevicesAction() },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This row centres its label and forward icon the same way as the buy row, and the
                // whole full-width row is clickable for manageDevicesAction.
                Spacer(modifier = Modifier.weight(1f))
                LabelText(
                    stringResource(R.string.vpn_out_of_slots_manage_devices),
                    colorResource(theme.secondaryTextColor),
                    modifier = Modifier.padding(vertical = Dimens.textVerticalPadding),
                )
                Spacer(modifier = Modifier.width(Dimens.spacingLarge))
                Image(painter = painterResource(theme.forwardIcon), contentDescription = "")
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
