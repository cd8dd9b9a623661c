/*
 * Draws a full-width header row with a title on the left that embeds a count. On the right is a
 * tappable group of action text followed by an icon. The tab and mode numbers choose which string
 * resources appear. The theme's type chooses one of two colors, which both texts and the icon
 * share. Only the right-hand group reacts to taps, through onClick.
 */
package app.compose.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import themes.DefaultAppTheme
import app.res.AntivirusColors
import app.res.DrawableIds
import app.res.ResourceIds
import app.theme4.Dimens
import theme.AppTheme
import unnamed.captionRegularLText

@Composable
public fun SubTabLayout(
    theme: AppTheme = DefaultAppTheme(),
    tab: Int = 3,
    count: Int = 100,
    mode: Int = 1,
    onClick: () -> Unit = {}
) {
    // Tabs 0 to 3 each have their own title, and any other value, negative ones included, falls
    // back to the first title.
    val titleResId = when (tab) {
        0 -> ResourceIds.subTabTitleFirst
        1 -> ResourceIds.subTabTitleSecond
        2 -> ResourceIds.subTabTitleThird
        3 -> ResourceIds.subTabTitleFourth
        else -> ResourceIds.subTabTitleFirst
    }
    // Only mode 0 gives the alternate action text, and every other value, such as the default 1,
    // gives the standard one.
    val description = if (mode == 0) stringResource(ResourceIds.subTabActionAlt) else stringResource(ResourceIds.subTabAction)
    val color = colorResource(if (theme is ConstantsImpl) AntivirusColors.subTabTextVariant else AntivirusColors.subTabTextDefault)

    // Start, top and end use the sub-tab padding, while the bottom uses the spacing value instead.
    Row (
        Modifier
            .fillMaxWidth()
            .padding(start = Dimens.getSubTabPadding(), top = Dimens.getSubTabPadding(), end = Dimens.getSubTabPadding(), bottom = Dimens.getSubTabSpacing()),
        verticalAlignment = Alignment.CenterVertically
    ) {
          // The title is formatted with count, so the defaults give the fourth title filled with
          // 100. Its weight pushes the action group to the end of the row.
          TextComposables. captionRegularLText(
                text = stringResource(titleResId, count),
                color = color,
                modifier = Modifier.weight(1f)
            )
            // Because clickable comes before padding, the start gap lies inside the tappable area.
            Row(
                modifier = Modifier
                    .clickable(onClick = onClick)
                    .padding(start = Dimens.getSubTabSpacing()),
                verticalAlignment = Alignment.CenterVertically
            ) {
              captionRegularLText(
                    text = description,
                    color = color
                )
                Spacer(modifier = Modifier.width(Dimens.getSubTabSpacing()))
                // The icon takes the same color as the texts.
                Icon(
                    imageVector = ImageVector.vectorResource(
                        DrawableIds.subTabActionIcon
                    ),
                    defaultColor = color
                )
            }



    }
}
