/*
 * Wraps the Material switch so its enabled state can come from an interactor's state flow unless
 * the caller forces it. The public composable collects that flow, adds the interactor's toggle
 * hook to the caller's callback and builds default colors from the theme. The internal composable
 * only resolves the enabled flag and draws the switch.
 */
package app.theme4

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.scanner.AddDisallowedApplicationInteractor
import app.ui.interactive.resolveColor
import app.theme4.Dimens.switchPaddingEnd
import app.theme4.Dimens.switchPaddingStart
import theme.AppTheme

@Composable
fun AppDefaultSwitch(
    checked: Boolean,
    theme: AppTheme,
    enabled: Boolean? = null,
    viewmodel: AddDisallowedApplicationInteractor = remember { AddDisallowedApplicationInteractor() },
    colorsConfig: SwitchColors = SwitchDefaults.colors(
        checkedThumbColor = Color.White,
        checkedTrackColor = resolveColor(theme.checkedTrackColor()),
        uncheckedThumbColor = resolveColor(theme.uncheckedColor()),
        uncheckedTrackColor = Color.Transparent,
        uncheckedBorderColor = resolveColor(theme.uncheckedColor()),
    ),
    modifier: Modifier = Modifier.padding(switchPaddingStart, 0.dp, switchPaddingEnd, 0.dp),
    onCheckedChange: (Boolean) -> Unit,
) {
    // Collection pauses while the lifecycle is below started, and the state keeps its last value
    // meanwhile.
    val switchEnabled by viewmodel.enabledState().collectAsStateWithLifecycle()
    // Each change calls the interactor's onToggle first, then the caller's callback with the new
    // checked value.
    AppDefaultSwitchInternal(
        checked,
        colorsConfig,
        enabled,
        switchEnabled,
        onCheckedChange = {
            viewmodel.onToggle()
            onCheckedChange(it)
        },
        modifier
    )
}

@Composable
fun AppDefaultSwitchInternal(
    checked: Boolean,
    switchColors: SwitchColors,
    enabled: Boolean?,
    switchEnabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier) {
    // A non-null enabled argument overrides the flow; for example, enabled = false disables the
    // switch even when the flow emits true.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        enabled = enabled ?: switchEnabled,
        colors = switchColors,
    )
}
