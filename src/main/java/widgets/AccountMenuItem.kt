/*
 * A stateless composable that lays out one tappable account-menu row from the resource ids and
 * colours its caller passes, so every change of look comes through its parameters.
 */
package widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import app.theme4.Dimens
import unnamed.PlateTitleText

/**
 * A row of the My Account menu: the [icon] tinted with the colour resource [iconTint], the
 * [title], an arrow, and a divider under it unless [showDivider] is false.
 */
@Composable
fun AccountMenuItem(
    title: String,
    icon: Int,
    iconTint: Int,
    showDivider: Boolean = true,
    titleColor: Color,
    arrowColor: Color,
    onClick: () -> Unit,
) {
    // The click is on the Column, so the divider's strip fires onClick as well as the row, and
    // fillMaxWidth makes the whole width tappable.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(Dimens.spacing16), verticalAlignment = Alignment.CenterVertically) {
            // icon and iconTint are resource ids that painterResource and colorResource resolve,
            // so an Int that is not a drawable or colour id will not resolve.
            Icon(painterResource(icon), null, Modifier.size(Dimens.spacing24), colorResource(iconTint))
            // weight(1f) gives the title all the width left after the two icons, which pushes the
            // arrow to the end edge.
            PlateTitleText(title, titleColor, textAlign = TextAlign.Start, modifier = Modifier.weight(1f).padding(horizontal = Dimens.spacing12))
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = arrowColor)
        }
        // The divider reuses arrowColor at 20% opacity (an opaque arrow colour gives a line at
        // alpha 0.2), so a change to arrowColor changes the divider too.
        if (showDivider) Divider(color = arrowColor.copy(alpha = 0.2f))
    }
}
