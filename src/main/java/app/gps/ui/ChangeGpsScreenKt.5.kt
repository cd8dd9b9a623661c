package app.gps.ui

import androidx.compose.foundation.layout.q_2
import androidx.compose.foundation.layout.t_2
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import app.compose.view.AppShapes
import app.res.AntivirusColors
import app.theme4.Dimens
import theme.AppTheme
import theme.scheme.ColorScheme

@Composable
fun virtualLocationButton(theme: AppTheme, isSelected: Boolean, clickAction: () -> Unit, isRouteVisible: Boolean) {
    // A visible route switches to the highlight color; ColorScheme themes bring their own.
    val optimizedForConnector2 = if (isRouteVisible) {
        if (theme !is ColorScheme) {
            // The disabled color matches the enabled one, so disabling the button never changes
            // its fill.
            ButtonDefaults.buttonColors(
                containerColor = colorResource(AntivirusColors.selectedButton),
                disabledContainerColor = colorResource(AntivirusColors.selectedButton)
            )
        } else {
            ButtonDefaults.buttonColors(
                containerColor = colorResource(theme.selectedButtonColor()),
                disabledContainerColor = colorResource(theme.selectedButtonColor())
            )
        }
    } else {
        // Without a visible route, every theme, ColorScheme or not, uses its own buttonColor.
        ButtonDefaults.buttonColors(
            containerColor = colorResource(theme.buttonColor()),
            disabledContainerColor = colorResource(theme.buttonColor())
        )
    }
    Button(
        onClick = clickAction,
        modifier = t_2.s(t_2.h(Modifier, 0.0f, 1, null), Dimens.buttonInset(), 0.0f, 0.0f, 0.0f, 14, null),
        shape = AppShapes.buttonShape(),
        colors = optimizedForConnector2,
        contentPadding = q_2.b(Dimens.buttonHorizontalPadding(), Dimens.buttonVerticalPadding())
    ) {
        // isSelected reaches only the content; the button's colors depend on isRouteVisible and
        // the theme, never on selection. The button's content scope is passed on as this.
        buildVirtualLocationContent(isSelected, theme, isRouteVisible, this)
    }
}
