/*
 * Builds flat top app bars for Compose screens, taking their title, icon and tint colours from an
 * AppTheme. Toolbar either shows a back button with the title between two equal button slots, or
 * shows only a centered title. TwoButtonsToolbar always places a clickable icon at each end, and
 * the icon resources and tints can be overridden. Both bars drop elevation and content padding, so
 * the row inside decides all spacing. ScreenTopBar forwards to Toolbar with the back button left
 * on.
 */
package app.compose.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.style.TextOverflow
import theme.AppTheme
import unnamed.AppText
import app.ui.interactive.ThemeColors

/**
 * The default color is resolved from theme.toolbarColor() through ThemeColors at call time, so
 * passing a color skips the theme lookup.
 */
@Composable
fun Toolbar(
    theme: AppTheme,
    title: String,
    color: Color = ThemeColors.resolveColor(theme.toolbarColor()),
    isBackVisible: Boolean = true,
    modifier: Modifier = Modifier,
    onClickAction: () -> Unit
) {
    TopAppBar(
        modifier = modifier,
        backgroundColor = color,
        elevation = 0.dp,
        contentPadding = PaddingValues(0.dp)
    ) {
        // The back row is used when true; otherwise the title is centered in a full-width Box with
        // no click target.
        if (isBackVisible) {
            toolbarContent(
                onClickAction, theme, title
            )
        } else {
            Box(
                modifier = Modifier.fillMaxWidth(),
                Alignment.Center
            ) {
                AppText.text(
                    text = title,
                    color = colorResource(theme.titleColor()),
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

@Composable
private fun RowScope.toolbarContent(
    onClickAction: () -> Unit,
    theme: AppTheme,
    title: String
) {
    IconButton(
        onClick = onClickAction
    ) {
        backButton(theme)
    }

    // weight(1f) gives the title all width left between the two buttons, and long titles are cut
    // with an ellipsis.
    AppText.text(
        text = title,
        color = colorResource(theme.titleColor()),
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.weight(1f)
    )

    // Empty button on the right, mirroring the back button
    IconButton(
        onClick = { }
    ) {
    }
}

@Composable
private fun backButton(
    theme: AppTheme
) {
    // The padding on the end side moves the glyph toward the start edge inside the button's slot.
    Icon(
        imageVector = ImageVector.vectorResource(theme.backIcon()),
        contentDescription = "Back",
        modifier = Modifier.padding(end = 6.dp),
        tint = colorResource(theme.backIconTint())
    )
}

/**
 * Unlike Toolbar, the default color comes from ThemeColors.defaultToolbarColor() rather than the
 * theme. Both icons default to theme.backIcon(), so callers normally pass at least one icon.
 */
@Composable
fun TwoButtonsToolbar(
    title: String,
    color: Color = ThemeColors.resolveColor(ThemeColors.defaultToolbarColor()),
    theme: AppTheme,
    modifier: Modifier = Modifier,
    @DrawableRes firstIconRes: Int = theme.backIcon(),
    firstClickAction: () -> Unit,
    @DrawableRes secondIconRes: Int = theme.backIcon(),
    secondClickAction: () -> Unit,
    firstIconTint: Color = colorResource(theme.backIconTint()),
    secondIconTint: Color = colorResource(theme.backIconTint())
) {
    TopAppBar(
        modifier = modifier,
        backgroundColor = color,
        elevation = 0.dp,
        contentPadding = PaddingValues(0.dp)
    ) {
        twoButtonsContent(
            firstClickAction, theme, title, secondClickAction,
            firstIconRes, firstIconTint, secondIconRes,
            secondIconTint
        )
    }
}

@Composable
private fun RowScope.twoButtonsContent(
    firstClickAction: () -> Unit,
    theme: AppTheme,
    title: String,
    secondClickAction: () -> Unit,
    firstIconRes: Int,
    firstIconTint: Color,
    secondIconRes: Int,
    secondIconTint: Color
) {
    IconButton(
        enabled = true,
        onClick = firstClickAction
    ) {
        startBackIcon(firstIconRes, firstIconTint)
    }

    // The title takes the remaining width, so the two IconButtons keep their size however long the
    // title is.
    AppText.text(
        text = title,
        color = colorResource(theme.titleColor()),
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.weight(1f)
    )

    IconButton(
        enabled = true,
        onClick = secondClickAction
    ) {
        endBackIcon(secondIconRes, secondIconTint)
    }
}

@Composable
private fun startBackIcon(@DrawableRes iconRes: Int, color: Color) {
    // painterResource accepts any drawable id, not only vectors, unlike backButton's
    // vectorResource.
    Icon(
        painter = painterResource(
            id = iconRes
        ),
        contentDescription = "Back",
        modifier = Modifier.padding(end = 6.dp),
        tint = color
    )
}

@Composable
private fun endBackIcon(@DrawableRes iconRes: Int, color: Color) {
    // Start padding mirrors startBackIcon, moving this glyph toward the bar's end edge.
    Icon(
        painter = painterResource(
            id = iconRes
        ),
        contentDescription = "Back",
        modifier = Modifier.padding(start = 6.dp),
        tint = color
    )
}

/** The top bar with a back button, under the name the chat's select-text screen calls. */
@Composable
fun ScreenTopBar(theme: AppTheme, title: String, color: Color, onBackClick: () -> Unit) =
    Toolbar(theme, title, color, onClickAction = onBackClick)
