package app.ui.interactive

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import app.theme4.AppDefaultSwitch
import theme.AppTheme
import unnamed.BodyText

/**
 * A row to pick: its label, then a switch (showSwitch) or, while checked, a tick (showTick).
 * A tap anywhere on the row runs action.
 */
@Composable
fun SelectableItem(
    label: String,
    checked: Boolean,
    theme: AppTheme,
    modifier: Modifier = Modifier,
    showTick: Boolean = true,
    showSwitch: Boolean = false,
    action: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable { action() }.then(modifier).padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BodyText(label, colorResource(theme.primaryTextColor()), modifier = Modifier.weight(1f))
        if (showSwitch) {
            AppDefaultSwitch(checked = checked, theme = theme, onCheckedChange = { action() })
        } else if (showTick && checked) {
            Icon(
                Icons.Filled.Check,
                contentDescription = label,
                tint = colorResource(theme.primaryTextColor()),
                modifier = Modifier.padding(end = 16.dp),
            )
        }
    }
}
