/*
 * Lays out a labeled toggle row: a title that fills the remaining width, followed by the app's
 * switch. The title color comes from the theme. The row keeps no state of its own, and the checked
 * value and change callback pass straight through to the switch.
 */
package app.compose.view

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import theme.AppTheme
import unnamed.BodyRegularText

@Composable
fun SwitchTitle(
    title: String,
    isChecked: Boolean,
    theme: AppTheme,
    onChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // The fixed height and padding come first, so the caller's modifier is chained after them.
    Row(
        modifier = Modifier
            .height(48.dp)
            .padding(
                start = 16.dp,
                end = 8.dp
            )
            .then(modifier),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BodyRegularText(
            text = title,
            color = colorResource(theme.titleColorRes()),
            modifier = Modifier.weight(1f)
        )
        app.theme4.AppDefaultSwitch(
            checked = isChecked,
            theme = theme,
            onCheckedChange = onChange
        )
    }
}
