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
        // derivedStateOf reads no snapshot state here, so the size is recomputed only when the
        // remember key isDarkTheme changes.
        derivedStateOf { if (isDarkTheme) Dimens.introTitleFontSizeDark() else Dimens.introTitleFontSizeLight() }
    }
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
    // The caller's modifier wraps the outside. Background and border share one corner radius so
    // the outline traces the fill, and the padding comes last so the text sits inside both.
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
    val dp by remember(isDarkTheme) {
        derivedStateOf { if (isDarkTheme) Dimens.introOffsetDark() else Dimens.introOffsetLight() }
    }
    // Dark theme passes the same color twice, so the gradient draws as a flat fill. Light theme
    // blends from start to end, left to right.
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
        // The top offset is applied before clickable, so that gap is not part of the tap area. The
        // inner padding comes after the background, so the filled shape includes it.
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
        // This offset is always the light-theme value, whatever isDarkTheme is, and the action has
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
        BodyText(
            text = text,
            color = textColor,
            fontSize = Dimens.snackbarFontSize(),
            modifier = Modifier
                .padding(start = Dimens.paddingMedium())
                .weight(1f),
        )
        // The action needs both a callback and a non-empty label; if either is missing, the text
        // spans the whole row.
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
    // Only blank space is added, with no visible line, and it is emitted after the Row into the
    // caller's layout.
    if (showDivider) {
        Spacer(Modifier.height(Dimens.paddingSmall()))
    }
}

/** The colour of a colour resource id, as the themes give their colours. */
@Composable
fun resolveColor(@ColorRes id: Int): Color = colorResource(id)

/** Colours for the views that draw outside a given theme. */
object ThemeColors {
    @Composable
    fun resolveColor(@ColorRes id: Int): Color = app.ui.interactive.resolveColor(id)

    fun defaultToolbarColor(): Int = DefaultAppTheme().toolbarColor()
}

// The default theme's colours, for the buttons that take no theme.
private val primaryColorToken = DefaultAppTheme().primaryColor
private val backgroundColorToken = DefaultAppTheme().backgroundColor

/**
 * Theme colours are default arguments, so they are read from the theme at each call and any of
 * them can be overridden per call.
 */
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
    backgroundColor: Color = resolveColor(primaryColorToken),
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
    textColor: Color = resolveColor(primaryColorToken),
    borderColor: Color = resolveColor(primaryColorToken),
    backgroundColor: Color = resolveColor(backgroundColorToken),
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
    Row(Modifier.clickable(enabled = enabled, onClick = clickAction), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.fillMaxWidth().weight(1f)) {
            Column(
                Modifier.padding(
                    Dimens.horizontalPadding(), Dimens.verticalPadding(), Dimens.endPadding(), Dimens.verticalPadding()
                )
            ) {
                if (titleIconRes != null) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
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
            if (showDivider) {
                Spacer(
                    Modifier.fillMaxWidth().height(Dimens.dividerHeight())
                        .padding(horizontal = Dimens.horizontalPadding()).background(dividerColor)
                )
            }
        }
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
    Row(
        modifier.clickable(interactionSource, ripple(color = rippleColor), onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
        content = textContent
    )
}
