/*
 * Builds the app's reusable Compose pieces: intro texts and actions, snackbars, buttons, list
 * plates with dividers, switches and radio buttons, an authentication text field and tooltips.
 * Each composable reads its colours from an AppTheme or from DefaultAppTheme, looks them up with
 * colorResource, and takes its sizes from Dimens. The composables hold no shared state. Each one
 * lays out its children and passes taps back through the caller's callbacks. The state they keep,
 * such as the text field's focus and password visibility, stays in remember inside that one
 * composable. Many plates draw their divider as a thin Spacer. Its padding is applied before its
 * background, so the line is inset from both sides.
 */
package app.ui.interactive

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.compose.view.AppShapes
import app.compose.view.buttonShape
import app.theme4.Dimens
import app.theme4.Dimens.borderWidth
import app.theme4.Dimens.buttonHorizontalPadding
import app.theme4.Dimens.buttonVerticalPadding
import com.ralvidor.connect.R
import theme.AppTheme
import themes.DefaultAppTheme
import unnamed.AppText
import unnamed.ActionText
import unnamed.BodyText
import unnamed.PlateText
import unnamed.TitleText
import unnamed.captionText
import unnamed.titleText
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonColors
import androidx.compose.material.RadioButtonDefaults
import app.theme4.AppDefaultSwitch
import unnamed.BodyRegularText
import unnamed.buttonSemiBoldText
import unnamed.captionRegularLText
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.IconButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import app.theme4.TextFieldErrorState
import locals.LocalAppFontFamily
import app.res.DrawableIds
import unnamed.ErrorText
import unnamed.HintText
import unnamed.LabelText
import unnamed.TooltipText
import androidx.compose.runtime.MutableState
import app.theme4.ProgressStep
import unnamed.regularText

@Composable
fun IntroTopText(
    title: String,
    caption: String,
    isDarkTheme: Boolean = false,
    theme: AppTheme = DefaultAppTheme(),
    modifier: Modifier = Modifier
) {
    // Title size depends on the theme variant
    val titleFontSize by remember(isDarkTheme) {
        derivedStateOf { if (isDarkTheme) Dimens.introTitleFontSizeDark() else Dimens.introTitleFontSizeLight() }
    }
    // The caller's modifier is chained after fillMaxWidth, so the column already spans the full
    // width before any of the caller's modifiers apply.
    Column(
        Modifier
            .fillMaxWidth()
            .then(modifier),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TitleText(
            text = title,
            color = colorResource(theme.textPrimary()),
            fontSize = titleFontSize,
            textAlign = TextAlign.Center,
        )
        // Small vertical gap that keeps the centred title and caption apart.
        Spacer(Modifier.height(Dimens.spacingSmall()))
        BodyText(
            text = caption,
            color = colorResource(theme.textSecondary()),
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
fun IntroInfoPlate(
    theme: AppTheme,
    backgroundColor: Int = theme.infoPlateBackground(),
    textColor: Int = theme.textPrimary(),
    colorNormal: Int = theme.infoPlateBorder(),
    text: Int,
    modifier: Modifier
) {
    // The background is drawn first and the border over it, both with the same corner radius, so
    // the border follows the filled shape exactly. The final padding insets the text from that
    // outline.
    PlateText(
        text = stringResource(text),
        color = colorResource(textColor),
        modifier = modifier.then(
            Modifier
                .background(
                    color = colorResource(backgroundColor),
                    shape = RoundedCornerShape(Dimens.cornerRadius()),
                )
                .border(
                    width = Dimens.borderWidth(),
                    color = colorResource(colorNormal),
                    shape = RoundedCornerShape(Dimens.cornerRadius()),
                )
                .padding(Dimens.paddingLarge(), Dimens.paddingMedium())
        )
    )
}

@Composable
fun introBottom(
    theme: AppTheme,
    clickFirst: () -> Unit,
    clickSecond: () -> Unit,
    isDarkTheme: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Top gap above the first action, keyed on the theme variant like the intro title size.
    val dp by remember(isDarkTheme) {
        derivedStateOf { if (isDarkTheme) Dimens.introOffsetDark() else Dimens.introOffsetLight() }
    }
    // The dark variant passes the same colour twice, so its horizontal gradient is a solid fill.
    // The light variant blends from the start colour to the end colour.
    val gradient = if (isDarkTheme) {
        Brush.horizontalGradient(
            listOf(
                colorResource(theme.gradientDark()),
                colorResource(theme.gradientDark())
            )
        )
    } else {
        Brush.horizontalGradient(
            listOf(
                colorResource(theme.gradientStart()),
                colorResource(theme.gradientEnd())
            )
        )
    }

    Column(
        Modifier
            .fillMaxWidth()
            .then(modifier)
    ) {
        // The top padding comes before clickable, so the gap above the action is not tappable. The
        // inner padding comes after the background, so the gradient covers the text plus that
        // padding.
        ActionText(
            text = stringResource(R.string.introFirstAction),
            color = colorResource(theme.buttonText()),
            textAlign = TextAlign.Center,
            modifier = Modifier
                .padding(top = dp)
                .clickable(onClick = clickFirst)
                .background(
                    brush = gradient,
                    shape = RoundedCornerShape(Dimens.cornerRadius())
                )
                .padding(Dimens.paddingMedium(), Dimens.paddingSmall()),
        )
        // The second action always uses the light offset, whatever the theme variant, and it has
        // no background.
        ActionText(
            text = stringResource(R.string.introSecondAction),
            color = colorResource(theme.accent()),
            textAlign = TextAlign.Center,
            modifier = Modifier
                .padding(top = Dimens.introOffsetLight())
                .clickable(onClick = clickSecond)
                .padding(Dimens.paddingMedium(), Dimens.paddingSmall()),
        )
    }
}

@Composable
fun NotificationSnackbar(
    text: String,
    theme: AppTheme,
    textColor: Color = colorResource(theme.snackbarText()),
    modifier: Modifier = Modifier,
    onActionClick: (() -> Unit)? = null,
    actionText: String = ""
) {
    // The background shape is applied to the caller's modifier, and the vertical padding then sits
    // inside that shape.
    Row(
        modifier
            .fillMaxWidth()
            .background(
                color = colorResource(theme.snackbarBackground()),
                shape = AppShapes.snackbar(),
            )
            .padding(vertical = Dimens.paddingSmall()),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the message take all the width the optional action does not use, which
        // pushes the action to the end of the row.
        BodyText(
            text = text,
            color = textColor,
            fontSize = Dimens.snackbarFontSize(),
            modifier = Modifier
                .padding(start = Dimens.paddingMedium())
                .weight(1f),
        )
        // The action appears only when there is both a callback and a non-empty label. With a null
        // callback or an empty actionText, the snackbar shows just the message.
        if (onActionClick != null && actionText.isNotEmpty()) {
            ActionText(
                text = actionText,
                color = colorResource(theme.accent()),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .clickable(onClick = onActionClick)
                    .padding(Dimens.paddingMedium(), Dimens.paddingSmall()),
            )
        }
    }
}

@Composable
fun PremiumCardFeatureItem(
    title: Int,
    icon: Int,
    iconTint: Int,
    textColor: Int,
    showDivider: Boolean
) {
    // Top alignment keeps the icon level with the first line when the title wraps onto several
    // lines.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(id = icon),
            contentDescription = "",
            modifier = Modifier.padding(top = Dimens.iconTopPadding()),
            tint = colorResource(iconTint),
        )
        Spacer(Modifier.width(Dimens.spacingSmall()))
        BodyText(
            text = stringResource(title),
            color = colorResource(textColor),
            textAlign = TextAlign.Start,
        )
    }
    // The "divider" here is only a blank gap. It is emitted after the Row, as a sibling in the
    // caller's layout, and not inside the row.
    if (showDivider) {
        Spacer(Modifier.height(Dimens.paddingSmall()))
    }
}

/** The colour of a colour resource id, as the themes give their colours. */
@Composable
fun resolveColor(@ColorRes id: Int): Color = colorResource(id)

/** Colours for the views that draw outside a given theme. */
object ThemeColors {
    // The top-level function is named in full. An unqualified call here would resolve to this
    // member itself and recurse without end.
    @Composable
    fun resolveColor(@ColorRes id: Int): Color = app.ui.interactive.resolveColor(id)

    // A new DefaultAppTheme is built on each call, and only its toolbar colour resource id is
    // returned.
    fun defaultToolbarColor(): Int = DefaultAppTheme().toolbarColor()
}

// The default theme's colours, for the buttons that take no theme.
private val primaryColorToken = DefaultAppTheme().primaryColor
/**
 * Both tokens are read once, when the file's top-level values are first initialised. They are not
 * read on each composition.
 */
private val backgroundColorToken = DefaultAppTheme().backgroundColor

@Composable
fun RectangularButton(
    text: String,
    theme: AppTheme,
    enabled: Boolean = true,
    elevation: ButtonElevation = ButtonDefaults.elevation(),
    backgroundColor: Color = resolveColor(theme.buttonBackground),
    textColor: Color = resolveColor(theme.buttonText),
    disabledBackgroundColor: Color = resolveColor(theme.buttonDisabledBackground),
    disabledTextColor: Color = MaterialTheme.colors.onSurface,
    modifier: Modifier = Modifier.fillMaxWidth(),
    textModifier: Modifier = Modifier.wrapContentSize(),
    shape: Shape = buttonShape,
    clickAction: () -> Unit
) {
    // The text colour goes straight to AppText rather than through ButtonDefaults.buttonColors.
    // Only the background and the disabled colours are set on the button itself.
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
        // wrapContentSize by default centres the text inside the padded button area.
        AppText(text = text, color = textColor, textAlign = TextAlign.Center, modifier = textModifier)
    }
}

@Composable
fun RegularButton(
    buttonText: String,
    textColor: Color = Color.White,
    textModifier: Modifier = Modifier,
    enabled: Boolean = true,
    backgroundColor: Color = resolveColor(primaryColorToken),
    modifier: Modifier = Modifier.size(140.dp, 48.dp),
    clickAction: () -> Unit
) {
    // The default modifier fixes the button at 140 by 48 dp. A long label is cut with an ellipsis
    // instead of growing the button.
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
        // The caller can widen or place the text through textModifier. The button's own size still
        // comes only from modifier.
        AppText(text = buttonText, color = textColor, overflow = TextOverflow.Ellipsis, modifier = textModifier)
    }
}

@Composable
fun RegularOutlineButton(
    buttonText: String,
    textColor: Color = resolveColor(primaryColorToken),
    borderColor: Color = resolveColor(primaryColorToken),
    backgroundColor: Color = resolveColor(backgroundColorToken),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    textModifier: Modifier = Modifier,
    shape: Shape = buttonShape,
    modifier: Modifier = Modifier.size(140.dp, 48.dp),
    clickAction: () -> Unit
) {
    // The border width is the shared Dimens value and cannot be changed per call. Only its colour
    // can be set.
    OutlinedButton(
        onClick = clickAction,
        modifier = modifier,
        shape = shape,
        border = BorderStroke(borderWidth, borderColor),
        colors = ButtonDefaults.outlinedButtonColors(backgroundColor = backgroundColor),
        contentPadding = contentPadding
    ) {
        // Unlike RegularButton, there is no overflow setting here, so a long label wraps inside
        // the fixed-size button.
        AppText(text = buttonText, color = textColor, modifier = textModifier)
    }
}

/**
 * A plate with a title (and an optional icon after it), a caption under it and a trailing icon;
 * the whole row is one click target. The divider under the texts is drawn unless showDivider is
 * false.
 */
@Composable
fun titleCaptionIconPlate(
    title: String,
    titleColor: Color,
    caption: String,
    captionColor: Color,
    dividerColor: Color,
    @DrawableRes iconRes: Int,
    @ColorRes iconTintRes: Int,
    showDivider: Boolean = true,
    enabled: Boolean = true,
    @DrawableRes titleIconRes: Int? = null,
    clickAction: () -> Unit
) {
    // The clickable covers the texts, the divider and the trailing icon. When enabled is false the
    // whole row ignores taps, but it still draws as usual.
    Row(Modifier.clickable(enabled = enabled, onClick = clickAction), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text column all the width left after the trailing icon.
        Column(Modifier.fillMaxWidth().weight(1f)) {
            Column(
                Modifier.padding(
                    Dimens.horizontalPadding(), Dimens.verticalPadding(), Dimens.endPadding(), Dimens.verticalPadding()
                )
            ) {
                // With a title icon, the title and the icon share a row. Without one, the title is
                // placed on its own.
                if (titleIconRes != null) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f, false) lets the title shrink with an ellipsis when space is
                        // short. When the title is short, it keeps its own width, so the icon sits
                        // right after the text and is not pushed to the far end.
                        titleText(
                            title, titleColor, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, false)
                        )
                        Image(
                            painterResource(titleIconRes), "",
                            Modifier.padding(start = Dimens.iconSpacing()).size(Dimens.iconSize())
                        )
                    }
                } else {
                    titleText(title, titleColor)
                }
                captionText(caption, captionColor)
            }
            // The divider spans only the text column, so it stops short of the trailing icon.
            if (showDivider) {
                Spacer(
                    Modifier.fillMaxWidth().height(Dimens.dividerHeight())
                        .padding(horizontal = Dimens.horizontalPadding()).background(dividerColor)
                )
            }
        }
        // The end padding reuses the vertical padding value, not a horizontal one.
        Icon(
            painterResource(iconRes), "", Modifier.padding(end = Dimens.verticalPadding()),
            tint = colorResource(iconTintRes)
        )
    }
}

/** A row that shows a ripple of rippleColor when tapped and lays out the caller's content. */
@Composable
fun CustomRippleButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    rippleColor: Color,
    textContent: @Composable RowScope.() -> Unit
) {
    // The interaction source is created once and remembered.
    val interactionSource = remember { MutableInteractionSource() }
    // The remembered source is handed to clickable together with a ripple of rippleColor. The
    // caller's modifier comes first, so its size and padding decide the area the ripple covers.
    Row(
        modifier.clickable(interactionSource, ripple(color = rippleColor), onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
        content = textContent
    )
}


// Content of the regular outlined button: a single centered line of text.
@Composable
private fun RowScope.outlinedButtonContent(
    text: String,
    color: Color,
    modifier: Modifier
) {
    // The RowScope receiver means this can only be called from inside a Row's content, such as a
    // button's content lambda.
    buttonSemiBoldText(
        text = text,
        color = color,
        modifier = modifier,
        textAlign = TextAlign.Center
    )
}

@Composable
fun AppDefaultRadioButton(
    selected: Boolean,
    theme: AppTheme,
    colors: RadioButtonColors = RadioButtonDefaults.colors(
        // Drawn disabled (below): the disabled colour is the same theme resource.
        disabledColor = colorResource(theme.radioButtonColor()),
        selectedColor = colorResource(theme.radioButtonColor()),
        unselectedColor = colorResource(theme.radioButtonColor())
    ),
    modifier: Modifier = Modifier,
    onChooseAction: () -> Unit,
) {
    // With enabled set to false, the radio button does not take taps itself. Selection is left to
    // a surrounding click target, as in TextAndRadioButtonPlate. Because all three colours come
    // from one resource, it still looks the same in every state.
    RadioButton(
        selected = selected,
        onClick = onChooseAction,
        modifier = modifier,
        enabled = false,
        colors = colors
    )
}

@Composable
fun ScheduleScanPlate(
    theme: AppTheme,
    titleText: String,
    titleColor: Color = colorResource(theme.titleTextColor()),
    captionText: String,
    captionOneColor: Color = colorResource(theme.captionTextColor()),
    activeCaptionText: String,
    captionTwoColor: Color = colorResource(theme.captionTextColor()),
    modifier: Modifier = Modifier,
    isChecked: Boolean,
    onClickAction: () -> Unit,
    onSwitchChangeAction: (Boolean) -> Unit,
) {
    // The background is drawn before the caller's modifier is applied. Any padding the caller adds
    // therefore shrinks the content inside the rounded plate, not the plate itself.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = colorResource(theme.plateBackgroundColor()),
                shape = RoundedCornerShape(Dimens.dp24)
            )
            .then(modifier)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The text column takes all the width the switch and the gap before it leave over.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        start = Dimens.innerPadding,
                        top = Dimens.dp76,
                        bottom = Dimens.dp76
                    )
            ) {
                BodyRegularText(
                    text = titleText,
                    color = titleColor,
                    textAlign = TextAlign.Center
                )
                captionRegularLText(
                    text = captionText,
                    color = captionOneColor,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(Modifier.width(Dimens.sectionGap))
            // The switch reports the new checked value back to the caller. The lower section below
            // appears only when the caller passes isChecked as true again.
            AppDefaultSwitch(
                checked = isChecked,
                theme = theme,
                onCheckedChange = onSwitchChangeAction
            )
        }

        // The clickable caption row is only shown while the switch is on
        if (isChecked) {
            // Divider between the switch row and the caption row. Its horizontal padding insets
            // the line from both sides of the plate.
            Spacer(
                Modifier
                    .height(Dimens.dp11Spacing)
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.innerPadding)
                    .background(colorResource(theme.dividerColor()))
            )
            // Only this lower caption row is clickable. Taps on the title row reach only the
            // switch.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        onClickAction()
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                captionRegularLText(
                    text = activeCaptionText,
                    color = captionTwoColor,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            start = Dimens.innerPadding,
                            top = Dimens.dp72,
                            bottom = Dimens.dp72
                        )
                )
                Spacer(Modifier.width(Dimens.rowGap))
                // Color.Unspecified keeps the drawable's own colours instead of tinting it.
                androidx.compose.material.Icon(
                    painter = painterResource(id = theme.activeCaptionIcon()),
                    contentDescription = "",
                    tint = Color.Unspecified
                )
                // Trailing gap, so the icon does not touch the plate's right edge.
                Spacer(Modifier.width(Dimens.dp76))
            }
        }
    }
}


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
    // Non-password fields start visible, so they are never masked. The state is remembered without
    // a key, so it is set only on the first composition.
    var passwordVisible by remember {
        mutableStateOf(!isPassword)
    }
    // Tracks focus from onFocusChanged. Both the border colour and the label style depend on it.
    var isFocused by remember {
        mutableStateOf(false)
    }
    Column(
        modifier = modifier
    ) {
        // The border is drawn by this Box, not by the TextField. Its colour is chosen in a fixed
        // order: error first, then focus, then the default border colour.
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
            // Every edit is passed straight to the caller. The field shows only what the caller
            // sends back as inputText.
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
                        // Once focused or filled in, the hint stays as a label and turns to the
                        // error colour while there is an error.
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
                        // A tap flips the mask and then tells the caller through onActionClick, if
                        // one was given.
                        IconButton(onClick = {
                            passwordVisible = !passwordVisible
                            onActionClick?.invoke()
                        }) {
                            Image(
                                painter = painterResource(
                                    if (passwordVisible) {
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
        // The message line is shown only while there is an error. A null errorMessage shows as an
        // empty line.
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

@Composable
fun basicTooltip(
    theme: AppTheme = DefaultAppTheme(),
    text: String,
    modifier: Modifier,
    click: () -> Unit
) {
    // spacedBy keeps a fixed gap between the text and the icon. The tooltip's background and
    // padding wrap both of them.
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
        // Only the icon is clickable. Taps on the tooltip text do nothing.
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


/**
 * Calls the callback, if there is one, with ProgressStep.Done.
 */
private fun KeyboardActionScope.onKeyboardDone(callback: ((ProgressStep) -> Unit)?) {
    callback?.invoke(ProgressStep.Done)
}

/**
 * One shared state flag picks between two buttons. While the flag is true, the enabled icon is
 * shown and a tap goes to the action handler. While it is false, the disabled icon is shown and a
 * tap goes to the cancel handler.
 */
@Composable
private fun authFieldActionContent(
    trailingAction: (() -> Unit)?,
    isEnabled: MutableState<Boolean>,
    theme: AppTheme,
) {
    if (isEnabled.value) {
        IconButton(
            onClick = { onAuthFieldAction(trailingAction, isEnabled) }
        ) {
            authFieldIcon(theme)
        }
    } else {
        IconButton(
            onClick = { onAuthFieldCancel(trailingAction, isEnabled) }
        ) {
            authFieldTrailingIcon(theme)
        }
    }
}

@Composable
fun TextAndIconPlate(
    text: String,
    @DrawableRes imageVal: Int,
    @ColorRes colour: Int,
    divider: Boolean = true,
    noPadding: Boolean = false,
    textColor: Color,
    dividerColor: Color,
    action: () -> Unit
) {
    // The whole plate, including the divider, is one click target that calls action.
    Column(Modifier.fillMaxWidth().clickable { action() }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText(
                text = text,
                color = textColor,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        start = Dimens.sidePadding,
                        top = Dimens.contentPadding,
                        bottom = Dimens.contentPadding
                    )
            )
            // The icon's horizontal padding gives it room on both sides, so the text's weight ends
            // before the icon's padding starts.
            androidx.compose.material.Icon(
                imageVector = ImageVector.vectorResource(imageVal),
                contentDescription = "",
                modifier = Modifier.padding(horizontal = Dimens.contentPadding),
                tint = colorResource(colour)
            )
        }
        // noPadding true swaps the usual side inset for the compact one. The default here is
        // false.
        if (divider) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.dividerHeight)
                    .padding(horizontal = if (!noPadding) Dimens.sidePadding else Dimens.compactSidePadding)
                    .background(color = dividerColor)
            )
        }
    }
}

@Composable
fun TextAndRadioButtonPlate(
    text: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    divider: Boolean = true,
    noPadding: Boolean = true,
    theme: AppTheme,
    dividerColor: Color = colorResource(theme.dividerColorRes),
    onChooseAction: () -> Unit
) {
    // clickable comes before the caller's modifier, so any padding the caller adds lies inside the
    // tappable area.
    Column(
        modifier = Modifier.fillMaxWidth().clickable { onChooseAction() }.then(modifier),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            AppText(
                text = text,
                color = colorResource(theme.textColorRes),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        end = Dimens.contentPadding,
                        top = Dimens.contentPadding,
                        bottom = Dimens.contentPadding
                    )
            )
            // The radio button does not handle taps, so the column's clickable is what calls
            // onChooseAction.
            AppDefaultRadioButton(
                selected = selected,
                theme = theme,
                onChooseAction = onChooseAction
            )
        }
        // Here noPadding defaults to true, so the divider uses the compact inset unless the caller
        // turns it off.
        if (divider) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.dividerHeight)
                    .padding(horizontal = if (!noPadding) Dimens.sidePadding else Dimens.compactSidePadding)
                    .background(color = dividerColor)
            )
        }
    }
}

/**
 * Draws the theme's enabled icon for the auth field.
 */
@Composable
private fun authFieldIcon(theme: AppTheme) {
    androidx.compose.material.Icon(
        imageVector = ImageVector.vectorResource(theme.enabledIconRes),
        contentDescription = null,
        // Themes that provide their own auth icon tint override the default one
        tint = colorResource(
            if (theme is DefaultAppTheme) theme.authIconTintRes else theme.iconTintRes
        )
    )
}

/**
 * Draws the theme's disabled icon, with the same tint rule as authFieldIcon.
 */
@Composable
private fun authFieldTrailingIcon(theme: AppTheme) {
    androidx.compose.material.Icon(
        imageVector = ImageVector.vectorResource(theme.disabledIconRes),
        contentDescription = null,
        tint = colorResource(
            if (theme is DefaultAppTheme) theme.authIconTintRes else theme.iconTintRes
        )
    )
}

/**
 * The flag is cleared before the callback runs, so the icon has already switched even if
 * trailingAction is null or throws.
 */
private fun onAuthFieldAction(trailingAction: (() -> Unit)?, isEnabled: MutableState<Boolean>) {
    isEnabled.value = false
    trailingAction?.invoke()
}

/**
 * In the reverse order to the action handler, the callback runs first and the flag is set back to
 * true afterwards.
 */
private fun onAuthFieldCancel(trailingAction: (() -> Unit)?, isEnabled: MutableState<Boolean>) {
    trailingAction?.invoke()
    isEnabled.value = true
}


@Composable
fun TextAndSwitchPlate(
    text: String,
    textColor: Color,
    checked: Boolean,
    showDivider: Boolean = true,
    theme: AppTheme,
    dividerColor: Color = colorResource(theme.divider()),
    dividerInset: Boolean = false,
    switchChangeAction: (Boolean) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // The row has only start padding, so the switch sits flush with the plate's end edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = Dimens.plateHorizontalPadding())
        ) {
            // weight(1f) keeps the switch at its natural size. A long label is cut with an
            // ellipsis, not wrapped.
            BodyRegularText(
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = Dimens.plateVerticalPadding()),
                text = text,
                color = textColor,
                overflow = TextOverflow.Ellipsis
            )
            AppDefaultSwitch(checked = checked, theme = theme, onCheckedChange = switchChangeAction)
        }
        // Example: with dividerInset true, the line is inset by insetDividerPadding on each side;
        // otherwise it is inset by the plate padding, which is the same as the text's start.
        if (showDivider) {
            // Divider line, with a wider side padding when inset
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.dividerHeight())
                    .padding(horizontal = if (dividerInset) Dimens.insetDividerPadding() else Dimens.plateHorizontalPadding())
                    .background(dividerColor)
            )
        }
    }
}

@Composable
fun TitleAndCaptionSwitchPlate(
    theme: AppTheme,
    title: String,
    enabled: Boolean = true,
    titleIcon: Int? = null,
    titleColor: Color = colorResource(theme.textPrimary()),
    caption: String,
    captionColor: Color = colorResource(theme.textSecondary()),
    checked: Boolean,
    dividerEnabled: Boolean = true,
    dividerColor: Color = colorResource(theme.divider()),
    dividerInset: Boolean = false,
    switchChangeAction: (Boolean) -> Unit,
) {
    // The switch is centred against the full height of the title and caption column.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The column is the only weighted child, so weight 10 just means "all the width the switch
        // does not use". The number matters only against other weights in this row.
        Column(
            modifier = Modifier
                .padding(
                    start = Dimens.plateHorizontalPadding(),
                    top = Dimens.plateVerticalPadding(),
                    bottom = Dimens.plateVerticalPadding()
                )
                .weight(10f),
            verticalArrangement = Arrangement.Center
        ) {
            if (titleIcon != null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The title is weighted 4 and the icon 1, so the title can claim up to four
                    // fifths of the row. With fill set to false, a short title shrinks to its
                    // text, and the icon stays close behind it.
                    BodyRegularText(
                        modifier = Modifier.weight(4f, fill = false),
                        text = title,
                        color = titleColor,
                        overflow = TextOverflow.Ellipsis
                    )
                    // padding on an empty Spacer adds to both sides. A titleIconSpacing of 4 dp
                    // makes a gap 8 dp wide.
                    Spacer(
                        modifier = Modifier.padding(Dimens.titleIconSpacing())
                    )
                    Image(
                        painter = painterResource(titleIcon),
                        contentDescription = "",
                        modifier = Modifier
                            .weight(1f)
                            .size(Dimens.titleIconSize()),
                        alignment = Alignment.CenterStart
                    )
                }
            } else {
                BodyRegularText(
                    text = title,
                    color = titleColor
                )
            }
            captionRegularLText(text = caption, color = captionColor)
        }
        // enabled affects only the switch. The texts look the same either way.
        AppDefaultSwitch(checked = checked, theme = theme, enabled = enabled, onCheckedChange = switchChangeAction)
    }
    // The divider is emitted after the Row, as a sibling in the caller's layout, rather than
    // inside this plate.
    if (dividerEnabled) {
        // Divider line, with a wider side padding when inset
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.captionDividerHeight())
                .padding(horizontal = if (dividerInset) Dimens.insetDividerPadding() else Dimens.plateHorizontalPadding())
                .background(dividerColor)
        )
    }
}


/*
 * Bottom rows and titled text plates with their click callbacks.
 */

@Composable
fun BottomRow(
    theme: AppTheme = DefaultAppTheme(),
    modifier: Modifier = Modifier,
    showExtra:Boolean = true,

    onFirstClick:()->Unit = {},
    onLastClick:()->Unit = {},
    onMiddleClick:()->Unit = {},


    ) {
    // The three labels each weigh 1, so each one gets a third of the width.
    Row(
        modifier = modifier.fillMaxWidth()
    ) {
        // The labels react to clicks without a ripple indication.
        captionRegularLText(
            text = stringResource(id = R.string.bottomRowStartLabel),
            color = colorResource(id = theme.primaryTextColor()),
            align = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .weight(1f)
                .clickable(interactionSource = null, indication = null, onClick = onFirstClick)
                .padding(start = Dimens.labelPadding())
        )
        // When showExtra is false, a fixed-width spacer takes the middle label's place. The first
        // and last labels then split the rest of the width in half.
        if (showExtra) {
            captionRegularLText(
                text = stringResource(id = R.string.bottomRowMiddleLabel),
                color = colorResource(id = theme.primaryTextColor()),
                align = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .weight(1f)
                    .clickable(interactionSource = null, indication = null, onClick = onMiddleClick)
                    .padding(horizontal = Dimens.labelPadding())

            )
        } else {
            Spacer(
                modifier = Modifier.width(Dimens.smallSpacing())
            )

        }

        // Its padding comes after clickable, so the end padding is still part of the tap area, as
        // with the start label.
        captionRegularLText(
            text = stringResource(id = R.string.bottomRowEndLabel),
            color = colorResource(id = theme.primaryTextColor()),
            align = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .weight(1f)
                .clickable(interactionSource = null, indication = null, onClick = onLastClick)
                .padding(end = Dimens.labelPadding())

        )
    }
}

@Composable
fun TitleAndSelectedTextPlate(

    title: String,
    selectedItem: String,

    theme: AppTheme,
    accentColor: Color = colorResource(id = theme.dividerColor()),
    modifier: Modifier = Modifier,
    showDivider: Boolean = true,
    isLast: Boolean = true,
    onClickAction: () -> Unit,

    ) {
    // The whole plate is one click target. The caller's modifier comes after clickable, so it lies
    // inside that target.
    Column(
        modifier = Modifier.fillMaxWidth().clickable { onClickAction.invoke() }.then(modifier)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title takes the spare width and is cut with an ellipsis. The selected value and
            // the trailing icon keep their natural sizes.
            regularText(
                text = title,
                color = colorResource(id = theme.primaryTextColor()),
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .padding(vertical = Dimens.smallSpacing())
                    .weight(1f)
            )

            regularText(
                text = selectedItem,
                color = colorResource(id = theme.secondaryTextColor())
            )
            Image(
                painter = painterResource(id = theme.trailingIcon()),
                contentDescription = "",
                modifier = Modifier.padding(start = Dimens.smallSpacing())
            )
        }

        // isLast picks the inset for the last row instead of the regular divider inset. The line
        // is drawn in accentColor, which defaults to the theme's divider colour.
        if (showDivider) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.dividerThickness())
                    .padding(
                        horizontal = if (!isLast) Dimens.dividerInset() else Dimens.lastDividerInset()
                    )
                    .background(accentColor)
            )
        }


    }


}

/** The paywall's main button: the accent colour, a lower one on a compact screen. */
@Composable
fun PremiumButton(text: String, onClick: () -> Unit, isCompact: Boolean = false) {
    // A new default theme is built on each composition. The button's colours come from it, not
    // from a theme passed in.
    val theme = DefaultAppTheme()
    // Example: isCompact true gives a full-width button 48 dp high; otherwise it is 56 dp high.
    RectangularButton(
        text,
        theme,
        modifier = Modifier.fillMaxWidth().height(if (isCompact) 48.dp else 56.dp),
        clickAction = onClick,
    )
}

/** The paywall's links under its button: the monthly and yearly plans and the restore of purchases. */
@Composable
fun PremiumFooter(
    theme: AppTheme,
    modifier: Modifier,
    isPurchaseEnabled: Boolean,
    onMonthlyPlanClick: () -> Unit,
    onYearlyPlanClick: () -> Unit,
    onRestoreClick: () -> Unit,
) {
    // Each text and callback pair becomes one caption, spaced evenly across the row, in the order
    // monthly, yearly, restore.
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
        listOf(
            R.string.pro_basic_monthly_plan to onMonthlyPlanClick,
            R.string.pro_basic_yearly_plan to onYearlyPlanClick,
            R.string.pro_basic_restore to onRestoreClick,
        ).forEach { (text, click) ->
            captionText(
                stringResource(text),
                colorResource(theme.secondaryTextColor()),
                modifier = Modifier.clickable(enabled = isPurchaseEnabled, onClick = click).padding(Dimens.spaceSmall),
            )
        }
    }
}

/** A feature's explanation over the screen; a tap on it closes it. */
@Composable
fun InfoTooltip(theme: AppTheme, text: String, modifier: Modifier, onDismiss: () -> Unit) {
    // Width is fixed at 220 dp so long texts wrap. clickable comes after the background, so a tap
    // anywhere on the rounded box, padding included, calls onDismiss.
    captionText(
        text,
        colorResource(theme.secondaryTextColor()),
        modifier = modifier
            .width(220.dp)
            .background(colorResource(theme.bottomSheetBackgroundColor()), RoundedCornerShape(8.dp))
            .clickable(onClick = onDismiss)
            .padding(Dimens.spaceSmall),
    )
}
