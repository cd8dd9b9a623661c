package app.ui.interactive

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.compose.view.buttonShape
import locals.LocalAppTheme
import theme.AppTheme

/** The plates and buttons under the names that the antivirus settings call them by. */
object InteractiveElements {
    /** A switch plate whose text, tapped, runs [onClick]; [subCaption] under the caption. */
    @Composable
    fun titleCaptionClickableSwitchPlate(
        theme: AppTheme, title: String, caption: String, subCaption: String, switchIsOn: Boolean,
        onClick: () -> Unit, action: (Boolean) -> Unit,
    ) = Box(Modifier.clickable(onClick = onClick)) {
        TitleAndCaptionSwitchPlate(
            theme = theme, title = title, caption = if (subCaption.isEmpty()) caption else "$caption\n$subCaption",
            checked = switchIsOn, switchChangeAction = action,
        )
    }

    @Composable
    fun titleCaptionSwitchPlate(theme: AppTheme, title: String, caption: String, switchIsOn: Boolean, action: (Boolean) -> Unit) =
        TitleAndCaptionSwitchPlate(theme = theme, title = title, caption = caption, checked = switchIsOn, switchChangeAction = action)

    @Composable
    fun filledButton(text: String, color: Color, modifier: Modifier, onClick: () -> Unit) =
        RectangularButton(text = text, theme = LocalAppTheme.current, backgroundColor = color, modifier = modifier, clickAction = onClick)

    @Composable
    fun rectangularButton(text: String, textColor: Color, borderColor: Color, backgroundColor: Color, modifier: Modifier, onClick: () -> Unit) =
        RectangularButton(
            text = text, theme = LocalAppTheme.current, backgroundColor = backgroundColor, textColor = textColor,
            modifier = modifier.border(1.dp, borderColor, buttonShape), clickAction = onClick,
        )

    /** A radio plate (the debug panel's subscription override); a plate not [enabled] ignores taps. */
    @Composable
    fun textAndRadioButtonPlate(text: String, selected: Boolean, enabled: Boolean = true, theme: AppTheme, onClick: () -> Unit) =
        TextAndRadioButtonPlate(text = text, selected = selected, theme = theme, onChooseAction = { if (enabled) onClick() })

    /** The same plate under the names that the Shield override calls it by. */
    @Composable
    fun textAndRadioButtonPlate(title: String, appTheme: AppTheme, isSelected: Boolean, showDivider: Boolean = true, onClick: () -> Unit) =
        TextAndRadioButtonPlate(text = title, selected = isSelected, divider = showDivider, theme = appTheme, onChooseAction = onClick)

    /** The app's radio button alone, a tap on it choosing it (the debug panel's connect-by-IP protocols). */
    @Composable
    fun appDefaultRadioButton(selected: Boolean, theme: AppTheme, onSelectedChange: () -> Unit) =
        RadioButton(
            selected, onSelectedChange,
            colors = RadioButtonDefaults.colors(colorResource(theme.radioButtonColor()), colorResource(theme.radioButtonColor())),
        )

    @Composable
    fun textAndSwitchPlate(text: String, textColor: Color, isChecked: Boolean, appTheme: AppTheme, onCheckedChange: (Boolean) -> Unit) =
        TextAndSwitchPlate(text = text, textColor = textColor, checked = isChecked, theme = appTheme, switchChangeAction = onCheckedChange)
}
