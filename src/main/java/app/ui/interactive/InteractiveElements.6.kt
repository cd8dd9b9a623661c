package app.ui.interactive

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import theme.AppTheme
import app.theme4.AppDefaultSwitch
import app.theme4.Dimens
import unnamed.BodyRegularText
import unnamed.captionRegularLText

@Composable
fun TextAndSwitchPlate(
    text: String,
    textColor: Color,
    checked: Boolean,
    showDivider: Boolean = true,
    theme: AppTheme,
    dividerColor: Color = colorResource(theme.divider()),
    dividerInset: Boolean = false,
    switchChangeAction: (Boolean) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = Dimens.plateHorizontalPadding())
        ) {
            // The weight makes the text take the space the switch leaves, so long text is cut with
            // an ellipsis and never pushes the switch out.
            BodyRegularText(
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = Dimens.plateVerticalPadding()),
                text = text,
                color = textColor,
                overflow = TextOverflow.Ellipsis
            )
            AppDefaultSwitch(checked = checked, theme = theme, onCheckedChange = switchChangeAction)
        }
        if (showDivider) {
            // Divider line, with a wider side padding when inset
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.dividerHeight())
                    .padding(horizontal = if (dividerInset) Dimens.insetDividerPadding() else Dimens.plateHorizontalPadding())
                    .background(dividerColor)
            )
        }
    }
}

@Composable
fun TitleAndCaptionSwitchPlate(
    theme: AppTheme,
    title: String,
    enabled: Boolean = true,
    titleIcon: Int? = null,
    titleColor: Color = colorResource(theme.textPrimary()),
    caption: String,
    captionColor: Color = colorResource(theme.textSecondary()),
    checked: Boolean,
    dividerEnabled: Boolean = true,
    dividerColor: Color = colorResource(theme.divider()),
    dividerInset: Boolean = false,
    switchChangeAction: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This is the only weighted child of the Row, so it takes all the width the switch leaves;
        // the value 10 matters only relative to other weights.
        Column(
            modifier = Modifier
                .padding(
                    start = Dimens.plateHorizontalPadding(),
                    top = Dimens.plateVerticalPadding(),
                    bottom = Dimens.plateVerticalPadding()
                )
                .weight(10f),
            verticalArrangement = Arrangement.Center
        ) {
            if (titleIcon != null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With fill = false the title may be narrower than its share but never wider.
                    // Title and icon split the width after the spacer 4:1, so with 250dp left the
                    // title gets at most 200dp before it is cut with an ellipsis.
                    BodyRegularText(
                        modifier = Modifier.weight(4f, fill = false),
                        text = title,
                        color = titleColor,
                        overflow = TextOverflow.Ellipsis
                    )
                    Spacer(
                        modifier = Modifier.padding(Dimens.titleIconSpacing())
                    )
                    Image(
                        painter = painterResource(titleIcon),
                        contentDescription = "",
                        modifier = Modifier
                            .weight(1f)
                            .size(Dimens.titleIconSize()),
                        alignment = Alignment.CenterStart
                    )
                }
            } else {
                // Without an icon the title has no weight or overflow setting.
                BodyRegularText(
                    text = title,
                    color = titleColor
                )
            }
            captionRegularLText(text = caption, color = captionColor)
        }
        // Only the switch receives enabled; the title and caption look the same either way.
        AppDefaultSwitch(checked = checked, theme = theme, enabled = enabled, onCheckedChange = switchChangeAction)
    }
    // This divider is emitted outside the Row, into whatever layout calls this plate, so it stacks
    // below the row only when the caller is a Column or similar. Padding comes before background,
    // so only the inner width is painted.
    if (dividerEnabled) {
        // Divider line, with a wider side padding when inset
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.captionDividerHeight())
                .padding(horizontal = if (dividerInset) Dimens.insetDividerPadding() else Dimens.plateHorizontalPadding())
                .background(dividerColor)
        )
    }
}
