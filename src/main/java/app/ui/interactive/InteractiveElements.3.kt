package app.ui.interactive

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonColors
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import theme.AppTheme
import app.theme4.AppDefaultSwitch
import app.theme4.Dimens
import unnamed.BodyRegularText
import unnamed.buttonSemiBoldText
import unnamed.captionRegularLText

// Content of the regular outlined button: a single centered line of text.
@Composable
private fun RowScope.outlinedButtonContent(
    text: String,
    color: Color,
    modifier: Modifier
) {
    buttonSemiBoldText(
        text = text,
        color = color,
        modifier = modifier,
        textAlign = TextAlign.Center
    )
}

/**
 * Both default colors come from the same theme resource, so only the dot shows whether it is
 * selected.
 */
@Composable
fun AppDefaultRadioButton(
    selected: Boolean,
    theme: AppTheme,
    colors: RadioButtonColors = RadioButtonDefaults.colors(
        selectedColor = colorResource(theme.radioButtonColor()),
        unselectedColor = colorResource(theme.radioButtonColor())
    ),
    modifier: Modifier = Modifier,
    onChooseAction: () -> Unit,
) {
    // With enabled = false the radio button never calls onChooseAction itself, so taps must be
    // handled by a surrounding element.
    RadioButton(
        selected = selected,
        onClick = onChooseAction,
        modifier = modifier,
        enabled = false,
        colors = colors
    )
}

/**
 * Rounded plate with a title, a caption and a switch, plus a clickable caption row shown only
 * while isChecked is true.
 */
@Composable
fun ScheduleScanPlate(
    theme: AppTheme,
    titleText: String,
    titleColor: Color = colorResource(theme.titleTextColor()),
    captionText: String,
    captionOneColor: Color = colorResource(theme.captionTextColor()),
    activeCaptionText: String,
    captionTwoColor: Color = colorResource(theme.captionTextColor()),
    modifier: Modifier = Modifier,
    isChecked: Boolean,
    onClickAction: () -> Unit,
    onSwitchChangeAction: (Boolean) -> Unit,
) {
    // The caller's modifier is chained after the background, so any padding it adds lands inside
    // the rounded shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = colorResource(theme.plateBackgroundColor()),
                shape = RoundedCornerShape(Dimens.dp24)
            )
            .then(modifier)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight of 1 lets the text take the leftover width and pushes the switch to the
            // row's end.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        start = Dimens.innerPadding,
                        top = Dimens.dp76,
                        bottom = Dimens.dp76
                    )
            ) {
                BodyRegularText(
                    text = titleText,
                    color = titleColor,
                    textAlign = TextAlign.Center
                )
                captionRegularLText(
                    text = captionText,
                    color = captionOneColor,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(Modifier.width(Dimens.sectionGap))
            AppDefaultSwitch(
                checked = isChecked,
                theme = theme,
                onCheckedChange = onSwitchChangeAction
            )
        }

        // The clickable caption row is only shown while the switch is on
        if (isChecked) {
            // Padding comes before background here, so the divider is inset by innerPadding on
            // both sides.
            Spacer(
                Modifier
                    .height(Dimens.dp11Spacing)
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.innerPadding)
                    .background(colorResource(theme.dividerColor()))
            )
            // The whole row, icon included, is the tap target for onClickAction.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        onClickAction()
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                captionRegularLText(
                    text = activeCaptionText,
                    color = captionTwoColor,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            start = Dimens.innerPadding,
                            top = Dimens.dp72,
                            bottom = Dimens.dp72
                        )
                )
                Spacer(Modifier.width(Dimens.rowGap))
                // Color.Unspecified leaves the drawable's own colors untinted.
                Icon(
                    painter = painterResource(id = theme.activeCaptionIcon()),
                    contentDescription = "",
                    tint = Color.Unspecified
                )
                // Keeps the icon off the plate's right edge, since the row has no end padding.
                Spacer(Modifier.width(Dimens.dp76))
            }
        }
    }
}
