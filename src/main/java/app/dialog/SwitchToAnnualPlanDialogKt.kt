/*
 * Renders a full-width modal that offers a switch to the annual plan: a close icon, a heading, a
 * card holding the plan name, a badge, the caller's price and a description, then a confirm
 * button. The incoming theme is first resolved into safeViewModel, which supplies the close icon
 * and the resource ids for the dialog, text, card, badge and button colours, while badge and
 * button text stay white. The close icon and any dismiss request call onDismiss, and the button
 * calls onConfirm. Neither callback hides the dialog here, so the caller decides when to stop
 * composing it.
 */
package app.dialog

import app.ui.interactive.RectangularButton
import themes.CustomAppTheme
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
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
import androidx.compose.ui.window.DialogProperties
import theme.AppTheme
import themes.DefaultAppTheme
import unnamed.HeadingsH3Text
import unnamed.captionRegularLText
import unnamed.captionSemiBoldMText
import unnamed.titleSemiBoldText
import app.theme4.Dimens.badgeVerticalPadding
import app.theme4.Dimens.buttonCornerRadius
import app.theme4.Dimens.cardPadding
import app.theme4.Dimens.dialogContentPadding
import app.theme4.Dimens.dialogCornerRadius
import app.theme4.Dimens.dialogStartPadding
import app.theme4.Dimens.itemSpacing
import app.theme4.Dimens.sectionSpacing
import app.compose.view.badgeShape
import app.compose.view.cardShape
import com.ralvidor.connect.R

@Composable
fun SwitchToAnnualPlanDialog(
    viewModel: AppTheme = DefaultAppTheme(),
    price: String = "\$49.99",
    onDismiss: () -> Unit = {},
    onConfirm: () -> Unit = {}
) {
    // A ConstantsProvider theme is replaced by the default dialog theme
    val safeViewModel by remember(viewModel) {
        // Keyed on viewModel, so the substitution runs again only when a different theme instance
        // is passed. The state is never written afterwards, so it acts as a cached value read
        // through the by delegate.
        mutableStateOf<AppTheme>(
            if (viewModel is CustomAppTheme) {
                // A new DefaultAppTheme is built here, so none of a CustomAppTheme's own icons or
                // colours reach this dialog.
                DefaultAppTheme()
            } else {
                viewModel
            }
        )
    }

    // Turning off the platform default width lets the content span the window, and the Box padding
    // below then sets the side margins instead.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // fillMaxSize together with Center alignment centres the card vertically. The start margin
        // is dialogStartPadding and the end margin is dialogContentPadding, so the two sides can
        // differ.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = dialogStartPadding,
                    end = dialogContentPadding,
                    bottom = itemSpacing
                ),
            contentAlignment = Alignment.Center
        ) {
            // The background comes before padding, so the rounded coloured surface also covers the
            // inner padding area.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .background(
                        colorResource(safeViewModel.dialogBackgroundColor),
                        RoundedCornerShape(dialogCornerRadius)
                    )
                    .padding(dialogContentPadding),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Right-aligns the close icon. It has an empty content description, and tapping it
                // goes to the same onDismiss as a tap outside the dialog.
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
                HeadingsH3Text(
                    text = stringResource(id = R.string.switch_to_annual_plan_title),
                    color = colorResource(safeViewModel.primaryTextColor),
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(sectionSpacing))
                // This column has no width modifier, so the card wraps its content and is centred
                // by the parent's horizontal alignment.
                Column(
                    modifier = Modifier
                        .background(colorResource(safeViewModel.cardBackgroundColor), cardShape)
                        .padding(cardPadding),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Puts the plan name, badge and price on one line, aligned to the top and
                    // separated by itemSpacing gaps.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top
                    ) {
                        titleSemiBoldText(
                            text = stringResource(id = R.string.annual_plan_name),
                            color = colorResource(safeViewModel.primaryTextColor)
                        )
                        Spacer(modifier = Modifier.width(itemSpacing))
                        // The padding is applied after the background, so the badge shape is
                        // coloured behind both the text and its padding.
                        captionSemiBoldMText(
                            text = stringResource(id = R.string.annual_plan_badge),
                            color = Color.White,
                            modifier = Modifier
                                .background(colorResource(safeViewModel.badgeBackgroundColor), badgeShape)
                                .padding(horizontal = itemSpacing, vertical = badgeVerticalPadding)
                        )
                        Spacer(modifier = Modifier.width(itemSpacing))
                        // The price string is passed unchanged as a format argument to
                        // annual_plan_price. With the default, the literal text $49.99 (the
                        // backslash only escapes the dollar sign) is placed into that resource.
                        titleSemiBoldText(
                            text = stringResource(id = R.string.annual_plan_price, price),
                            color = colorResource(safeViewModel.primaryTextColor)
                        )
                    }
                    Spacer(modifier = Modifier.height(itemSpacing))
                    captionRegularLText(
                        text = stringResource(id = R.string.annual_plan_description),
                        color = colorResource(safeViewModel.captionTextColor)
                    )
                }
                Spacer(modifier = Modifier.height(sectionSpacing))
                // Passes the theme and also an explicit background colour from it. clickAction is
                // onConfirm only, so confirming does not call onDismiss.
                RectangularButton(
                    text = stringResource(id = R.string.switch_to_annual_plan_button),
                    theme = safeViewModel,
                    backgroundColor = colorResource(safeViewModel.buttonBackgroundColor),
                    textColor = Color.White,
                    shape = RoundedCornerShape(buttonCornerRadius),
                    clickAction = onConfirm
                )
                // Adds bottom space beneath the button on top of the column's own padding.
                Spacer(modifier = Modifier.height(dialogContentPadding))
            }
        }
    }
}
