package app.ui.interactive

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import themes.DefaultAppTheme
import app.theme4.Dimens
import app.compose.view.AppShapes
import theme.AppTheme
import unnamed.TextComposables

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
        TextComposables.TitleText(
            text = title,
            color = colorResource(theme.textPrimary()),
            fontSize = titleFontSize,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(Dimens.spacingSmall()))
        TextComposables.BodyText(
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
    TextComposables.PlateText(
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
        TextComposables.ActionText(
            text = stringResource(R2.string.introFirstAction),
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
        TextComposables.ActionText(
            text = stringResource(R2.string.introSecondAction),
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
        TextComposables.BodyText(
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
            TextComposables.ActionText(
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
        TextComposables.BodyText(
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
