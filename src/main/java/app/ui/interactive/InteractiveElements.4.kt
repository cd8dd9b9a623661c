package app.ui.interactive

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.IconButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.theme4.Dimens
import app.theme4.TextFieldErrorState
import locals.LocalAppFontFamily
import com.ralvidor.connect.R
import app.res.DrawableIds
import app.compose.view.AppShapes
import theme.AppTheme
import themes.DefaultAppTheme
import unnamed.ErrorText
import unnamed.HintText
import unnamed.LabelText
import unnamed.TooltipText

// Interactive UI elements: the authentication text field with its
// focus, keyboard and action handling, plus the basic tooltip composable.

@Composable
fun BaseAuthTextField(
    hint: String,
    inputText: String,
    inputTextFieldErrorState: TextFieldErrorState,
    isPassword: Boolean,
    imeAction: ImeAction = ImeAction.Default,
    onKeyboardDone: ((KeyboardActionScope) -> Unit)? = null,
    modifier: Modifier = Modifier,
    theme: AppTheme,
    onActionClick: (() -> Unit)? = null,
    onValueChange: (String) -> Unit,
) {
    // The visibility state starts as the opposite of isPassword, so non-password fields are never
    // masked. Because remember has no key, a later change to isPassword keeps the earlier
    // visibility state.
    var passwordVisible by remember {
        mutableStateOf(!isPassword)
    }
    // Focus is tracked here because it drives both the border colour and the switch from hint to
    // label.
    var isFocused by remember {
        mutableStateOf(false)
    }
    Column(
        modifier = modifier
    ) {
        // The border colour is chosen in priority order: error, then focus, then the default
        // border colour. A field that is focused and in error still shows the error colour.
        Box(
            contentAlignment = Alignment.CenterStart,
            modifier = Modifier
                .fillMaxWidth()
                .border(
                    border = BorderStroke(
                        Dimens.borderWidth,
                        if (inputTextFieldErrorState.isError) {
                            colorResource(theme.errorColor)
                        } else if (isFocused) {
                            colorResource(theme.accentColor)
                        } else {
                            colorResource(theme.borderColor)
                        }
                    ),
                    shape = AppShapes.fieldShape
                )
        ) {
            // The field is controlled by the caller. Typing only forwards the new text, so the
            // shown text changes only when the caller passes it back as inputText.
            TextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged { isFocused = it.isFocused },
                value = inputText,
                onValueChange = { onValueChange(it) },
                textStyle = TextStyle(
                    fontSize = Dimens.textSize,
                    fontWeight = FontWeight.Normal,
                    fontFamily = LocalAppFontFamily.current
                ),
                label = {
                    // The hint shows as a plain hint until the field is focused or filled in.
                    if (!isFocused && inputText.isEmpty()) {
                        HintText(
                            text = hint,
                            color = resolveColor(theme.accentColor),
                        )
                    } else {
                        // Once the field is focused or filled in, the label follows the error
                        // state instead of always using the accent colour.
                        if (inputTextFieldErrorState.isError) {
                            LabelText(
                                text = hint,
                                color = colorResource(theme.errorColor),
                            )
                        } else {
                            LabelText(
                                text = hint,
                                color = colorResource(theme.accentColor),
                            )
                        }
                    }
                },
                shape = AppShapes.fieldShape,
                isError = inputTextFieldErrorState.isError,
                // Masks the input unless the password is shown.
                visualTransformation = if (passwordVisible) {
                    VisualTransformation.None
                } else {
                    PasswordVisualTransformation()
                },
                keyboardOptions = KeyboardOptions(
                    imeAction = imeAction
                ),
                keyboardActions = KeyboardActions(onDone = { onKeyboardDone?.invoke(this) }),
                trailingIcon = if (isPassword) {
                    {
                        // This flips visibility first and then notifies onActionClick, so the
                        // callback runs after the change. The toggle works even when no callback
                        // is given.
                        IconButton(onClick = {
                            passwordVisible = !passwordVisible
                            onActionClick?.invoke()
                        }) {
                            Image(
                                painter = painterResource(
                                    if (passwordVisible) {
                                        // The icon shows the current state: the visible icon while
                                        // the text is unmasked, the hidden icon while it is
                                        // masked.
                                        R.drawable.password_visible_icon
                                    } else {
                                        R.drawable.password_hidden_icon
                                    }
                                ),

                                colorFilter = ColorFilter.tint(colorResource(theme.errorColor)),
                                contentDescription = null
                            )
                        }
                    }
                } else null,
                colors = TextFieldDefaults.textFieldColors(
                    textColor = colorResource(theme.textColor),
                    backgroundColor = colorResource(
                        if (inputTextFieldErrorState.isError) {
                            // The field background changes with the error flag, together with the
                            // border and label colours.
                            theme.errorBackgroundColor
                        } else {
                            theme.fieldBackgroundColor
                        }
                    ),
                    cursorColor = colorResource(theme.textColor),
                    errorCursorColor = colorResource(theme.errorColor),
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                    errorIndicatorColor = Color.Transparent,
                    errorLeadingIconColor = colorResource(theme.errorColor),
                    disabledTrailingIconColor = colorResource(theme.errorColor),
                    errorTrailingIconColor = colorResource(theme.errorColor),
                    focusedLabelColor = Color.Transparent,
                    errorLabelColor = colorResource(theme.errorColor)
                )
            )

        }
        // The message appears only while the error flag is set. A null message becomes an empty
        // string, so the row and its top padding still take space.
        if (inputTextFieldErrorState.isError) {
            ErrorText(
                text = inputTextFieldErrorState.errorMessage ?: "",
                color = colorResource(theme.errorColor),
                modifier = Modifier
                    .wrapContentWidth()
                    .padding(
                        bottom = 0.dp,
                        top = Dimens.smallPadding
                    )
            )
        }
    }
}

/**
 * The theme defaults to a new ConstantsImpl on each call when none is passed. Only the icon
 * handles clicks, not the whole row.
 */
@Composable
fun basicTooltip(
    theme: AppTheme = DefaultAppTheme(),
    text: String,
    modifier: Modifier,
    click: () -> Unit
) {
    // The background is applied before the padding, so the tooltip shape covers the padded area as
    // well as the content.
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .background(
                shape = AppShapes.tooltipShape,
                color = colorResource(theme.tooltipBackgroundColor)
            )
            .padding(
                vertical = Dimens.smallPadding,
                horizontal = Dimens.horizontalPadding
            )
    ) {
        TooltipText(
            text = text,
            color = colorResource(theme.tooltipTextColor),
            textAlign = TextAlign.Start
        )
        // This icon is the tooltip's only click target and has no content description.
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.tooltip_icon),
            tint = colorResource(theme.tooltipIconColor),
            contentDescription = null,
            modifier = Modifier
                .size(Dimens.iconSize)
                .clickable(onClick = click)
        )
    }
}
