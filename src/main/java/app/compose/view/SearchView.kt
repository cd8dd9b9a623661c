/*
 * Draws a single-line search field styled from an AppTheme, with a leading icon, a placeholder and
 * a clear button. The typed text lives in remembered local state, and each change goes to the
 * caller through onValueChange with leading and trailing whitespace trimmed. Focus changes go out
 * through onFocusChanged, but the focused argument decides whether the clear button may show, so
 * the caller has to pass focus back in.
 */
package app.compose.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.res.DrawableIds
import theme.AppTheme

@Composable
fun SearchView(
    placeholder: String,
    theme: AppTheme,
    modifier: Modifier = Modifier,
    focused: Boolean = false,
    onClick: () -> Unit = {},
    onFocusChanged: (Boolean) -> Unit = {},
    onValueChange: (String) -> Unit,
) {
    // Holds the raw text, cursor and selection, and is the only source of what the field shows. It
    // starts empty, and because remember has no keys it keeps its value across recompositions
    // whatever arguments change.
    val textState = remember { mutableStateOf(TextFieldValue("")) }

    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier,
    ) {
        // The field keeps the text exactly as typed but reports it trimmed: for "  cat " the
        // spaces stay on screen while onValueChange receives "cat", and a field holding only
        // spaces reports an empty string.
        TextField(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .background(color = colorResource(theme.backgroundColor()), shape = SearchFieldShape)
                .border(
                    width = 1.dp,
                    color = colorResource(theme.secondaryTextColor()),
                    shape = SearchFieldShape
                )
                .onFocusChanged { onFocusChanged(it.isFocused) },
            value = textState.value,
            readOnly = false,
            textStyle = TextStyle(
                color = colorResource(theme.textColor()),
                fontSize = 18.sp
            ),
            label = null,
            placeholder = {
                Text(
                    text = placeholder,
                    color = colorResource(theme.secondaryTextColor()),
                )
            },
            leadingIcon = {
                Icon(
                    painter = painterResource(id = theme.leadingIconId()),
                    contentDescription = "",
                    tint = colorResource(theme.iconTintColor())
                )
            },
            trailingIcon = {
                // Clear button, shown only while focused and not empty
                if (textState.value.text.isNotEmpty() && focused) {
                    // Because focused is a parameter and not read from the field, the button
                    // follows the caller's idea of focus; if focused is left at its default of
                    // false, the button never shows.
                    Icon(
                        painter = painterResource(id = theme.clearIcon),
                        contentDescription = "",
                        modifier = Modifier.clickable {
                            // Clearing resets the local text first and then reports an empty
                            // string and the click, so the caller sees the same empty value that
                            // the field now holds.
                            textState.value = TextFieldValue("")
                            onValueChange("")
                            onClick()
                        },
                        tint = Color.Unspecified
                    )
                }
            },
            onValueChange = { value ->
                textState.value = value
                onValueChange(textState.value.text.trim())
            },
            isError = false,
            singleLine = true,
            shape = SearchFieldShape,
            colors = TextFieldDefaults.textFieldColors(
                textColor = colorResource(theme.contentColor()),
                cursorColor = colorResource(theme.disabledContentColor()),
                leadingIconColor = colorResource(theme.contentColor()),
                trailingIconColor = colorResource(theme.contentColor()),
                backgroundColor = colorResource(theme.contentColor()),
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
            )
        )
    }
}
