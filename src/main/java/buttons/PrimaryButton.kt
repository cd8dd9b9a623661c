package buttons

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.ui.interactive.RectangularButton
import locals.LocalAppTheme

/** The screen's main action: the theme's rectangular button in [color]. */
@Composable
fun PrimaryButton(text: String, enabled: Boolean, color: Color, modifier: Modifier, onClick: () -> Unit) =
    RectangularButton(text = text, theme = LocalAppTheme.current, enabled = enabled, backgroundColor = color, modifier = modifier, clickAction = onClick)
