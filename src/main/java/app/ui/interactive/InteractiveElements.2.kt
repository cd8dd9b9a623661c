package app.ui.interactive

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme4.Dimens.borderWidth
import app.theme4.Dimens.buttonHorizontalPadding
import app.theme4.Dimens.buttonVerticalPadding
import app.compose.view.buttonShape
import unnamed.AppText
import app.theme.ThemePalette

/**
 * Theme colours are default arguments, so they are read from the theme at each call and any of
 * them can be overridden per call.
 */
@Composable
fun RectangularButton(
    text: String,
    theme: ThemePalette,
    enabled: Boolean = true,
    elevation: ButtonElevation = ButtonDefaults.elevation(),
    backgroundColor: Color = themeColor(theme.buttonBackground),
    textColor: Color = themeColor(theme.buttonText),
    disabledBackgroundColor: Color = themeColor(theme.buttonDisabledBackground),
    disabledTextColor: Color = MaterialTheme.colors.onSurface,
    modifier: Modifier = Modifier.fillMaxWidth(),
    textModifier: Modifier = Modifier.wrapContentSize(),
    shape: Shape = buttonShape,
    clickAction: () -> Unit
) {
    // Padding comes from the shared dimens on all four sides rather than Material's default, so
    // these buttons match the app's spacing.
    Button(
        onClick = clickAction,
        modifier = modifier,
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = backgroundColor,
            disabledBackgroundColor = disabledBackgroundColor,
            disabledContentColor = disabledTextColor
        ),
        contentPadding = PaddingValues(
            start = buttonHorizontalPadding,
            top = buttonVerticalPadding,
            end = buttonHorizontalPadding,
            bottom = buttonVerticalPadding
        )
    ) {
        AppText(text = text, color = textColor, textAlign = TextAlign.Center, modifier = textModifier)
    }
}

@Composable
fun RegularButton(
    buttonText: String,
    textColor: Color = Color.White,
    textModifier: Modifier = Modifier,
    enabled: Boolean = true,
    backgroundColor: Color = themeColor(primaryColorToken),
    modifier: Modifier = Modifier.size(140.dp, 48.dp),
    clickAction: () -> Unit
) {
    // copy sets alpha outright rather than scaling it, so a disabled button is always 0.8 opaque:
    // a 0.5-alpha background becomes more opaque, not less.
    Button(
        onClick = clickAction,
        modifier = modifier,
        enabled = enabled,
        shape = buttonShape,
        // disabled state keeps the background, slightly transparent
        colors = ButtonDefaults.buttonColors(
            backgroundColor = backgroundColor,
            disabledBackgroundColor = backgroundColor.copy(alpha = 0.8f)
        )
    ) {
        // The default fixed 140x48 dp size leaves no room to grow, so long labels are cut with an
        // ellipsis instead of spilling out.
        AppText(text = buttonText, color = textColor, overflow = TextOverflow.Ellipsis, modifier = textModifier)
    }
}

@Composable
fun RegularOutlineButton(
    buttonText: String,
    textColor: Color = themeColor(primaryColorToken),
    borderColor: Color = themeColor(primaryColorToken),
    backgroundColor: Color = themeColor(backgroundColorToken),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    textModifier: Modifier = Modifier,
    shape: Shape = buttonShape,
    modifier: Modifier = Modifier.size(140.dp, 48.dp),
    clickAction: () -> Unit
) {
    // OutlinedButton's enabled is not passed, so this button is always clickable and has no
    // disabled look.
    OutlinedButton(
        onClick = clickAction,
        modifier = modifier,
        shape = shape,
        border = BorderStroke(borderWidth, borderColor),
        colors = ButtonDefaults.outlinedButtonColors(backgroundColor = backgroundColor),
        contentPadding = contentPadding
    ) {
        AppText(text = buttonText, color = textColor, modifier = textModifier)
    }
}
