/*
 * Shows a full-width, fixed-height, bordered text input that keeps no text of its own: it draws
 * value and reports each edit to onValueChange, so the caller must store the new text and pass it
 * back or typing shows no change. Text, cursor and border colours come from the given theme's
 * colour resources.
 */
package components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import app.compose.view.AppShapes
import app.theme4.Dimens
import theme.AppTheme

/** The free-text field of the feedback screens: the caller's text, in a bordered box of [height]. */
@Composable
fun NpsTextField(
    theme: AppTheme,
    value: String,
    height: Dp,
    focusRequester: FocusRequester,
    onValueChange: (String) -> Unit,
) {
    // Modifier order matters: the border is drawn at the full height, the padding then insets the
    // text inside it, and focusRequester lets the caller move focus here.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        textStyle = TextStyle(color = colorResource(theme.textColor())),
        cursorBrush = SolidColor(colorResource(theme.accentColor())),
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .border(BorderStroke(Dimens.borderWidth, colorResource(theme.borderColor())), AppShapes.fieldShape)
            .padding(Dimens.dp16)
            .focusRequester(focusRequester),
    )
}
