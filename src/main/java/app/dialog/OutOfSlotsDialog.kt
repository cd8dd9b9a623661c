/*
 * Renders a centered modal dialog with a close icon, an illustration, a title, a message and two
 * full-width buttons, all colored from the theme held in AppLocals. The three callbacks come
 * straight from the caller. The close icon and the dialog's own dismiss request both call
 * onDismissAction, while the filled and outlined buttons call buyMoreSlotsAction and manageAction.
 * No action here removes the dialog, so the caller decides when to stop composing it.
 */
package app.dialog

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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.ui.interactive.RegularButton
import app.ui.interactive.RegularOutlineButton
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import com.ralvidor.connect.R
import app.theme4.Dimens
import locals.AppLocals
import unnamed.captionRegularLText
import unnamed.titleSemiBoldText

@Composable
fun ShieldOutOfSlotsDialog(
    buyMoreSlotsAction: () -> Unit,
    manageAction: () -> Unit,
    onDismissAction: () -> Unit,
) {
    // The theme is read from a composition local rather than a parameter, so the dialog follows
    // whatever theme the nearest provider supplies and recomposes when that provider changes it.
    val theme = AppLocals.theme.current
    Dialog(onDismissRequest = onDismissAction) {
        // The background comes before the padding in the chain, so the rounded dialogBackground
        // also covers the 16dp inner margin around the content.
        Column(
            Modifier
                .background(colorResource(theme.dialogBackground()), RoundedCornerShape(Dimens.dialogCornerRadius))
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(Dimens.dp16),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(Modifier.fillMaxWidth()) {
                // The weighted spacer takes all free width in the row, which pushes the close icon
                // to the right edge.
                Spacer(Modifier.weight(1f))
                Image(painter = painterResource(theme.closeIcon()),
                    contentDescription = "",
                    modifier = Modifier.clickable {
                        onDismissAction()
                    })
            }
            Spacer(modifier = Modifier.height(Dimens.dp16))
            Image(painter = painterResource(theme.outOfSlotsIcon()), contentDescription = "")
            Spacer(modifier = Modifier.height(Dimens.itemSpacing))
            titleSemiBoldText(stringResource(R.string.outOfSlotsTitle),
                color = colorResource(theme.dialogTextColor()),
                textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(Dimens.sectionSpacing))
            // Title and message both use dialogTextColor, centered, with sectionSpacing between
            // them and itemSpacing before the buttons.
            captionRegularLText(stringResource(R.string.outOfSlotsMessage),
                color = colorResource(theme.dialogTextColor()),
                textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(Dimens.itemSpacing))
            // The two actions that the callers hand over: more slots, and the devices holding them.
            RegularButton(
                buttonText = stringResource(R.string.vpn_out_of_slots_buy_more),
                modifier = Modifier.fillMaxWidth().defaultMinSize(minHeight = 48.dp),
                clickAction = buyMoreSlotsAction,
            )
            Spacer(modifier = Modifier.height(Dimens.itemSpacing))
            // Text and border share dialogTextColor over a transparent fill, while RegularButton
            // above keeps its own styling. Both buttons fill the width with a 48dp minimum height.
            RegularOutlineButton(
                buttonText = stringResource(R.string.vpn_out_of_slots_manage_devices),
                textColor = colorResource(theme.dialogTextColor()),
                borderColor = colorResource(theme.dialogTextColor()),
                backgroundColor = Color.Transparent,
                modifier = Modifier.fillMaxWidth().defaultMinSize(minHeight = 48.dp),
                clickAction = manageAction,
            )
        }
    }

}
