/*
 * Builds the root settings menu as a column of tappable plates on the theme's plate background,
 * each plate showing a title, a caption, a divider and the theme's arrow icon. Text and divider
 * colors come from the theme as resource references resolved with colorResource, and each plate
 * forwards taps to its own callback from the caller, so navigation happens outside this
 * composable.
 */
package com.velverex.root_settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import app.config.isFlavor
import app.ui.interactive.titleCaptionIconPlate
import com.ralvidor.connect.R
import theme.AppTheme

/**
 * It holds no state of its own, so what it shows depends only on the theme, string resources and
 * the build flavor.
 */
@Composable
fun RootSettingsContent(
    theme: AppTheme,
    vpnPlateClickAction: () -> Unit,
    appPlateClickAction: () -> Unit,
    helpPlateClickAction: () -> Unit,
    debugPanelPlateClickAction: () -> Unit
) {
    Column(
        modifier = Modifier.background(colorResource(theme.plateColor())),
    ) {
        titleCaptionIconPlate(
            stringResource(R.string.vpn),
            colorResource(theme.primaryTextColor()),
            stringResource(R.string.vpn_settings_description),
            colorResource(theme.secondaryTextColor()),
            colorResource(theme.dividerColor()),
            theme.arrowIcon,
            theme.secondaryTextColor(),
            clickAction = vpnPlateClickAction
        )
        titleCaptionIconPlate(
            stringResource(R.string.app_settings),
            colorResource(theme.primaryTextColor()),
            stringResource(R.string.app_settings_description),
            colorResource(theme.secondaryTextColor()),
            colorResource(theme.dividerColor()),
            theme.arrowIcon,
            theme.secondaryTextColor(),
            clickAction = appPlateClickAction
        )
        // The help and debug plates pass an extra false before the click action, while the VPN and
        // app plates leave that parameter at its default.
        titleCaptionIconPlate(
            stringResource(R.string.help),
            colorResource(theme.primaryTextColor()),
            stringResource(R.string.help_description),
            colorResource(theme.secondaryTextColor()),
            colorResource(theme.dividerColor()),
            theme.arrowIcon,
            theme.secondaryTextColor(),
            false,
            clickAction = helpPlateClickAction
        )
        // The debug panel plate appears only when isFlavor reports productionWithDebugPanel;
        // otherwise debugPanelPlateClickAction is never wired to anything.
        if (isFlavor("productionWithDebugPanel")) {
            titleCaptionIconPlate(
                stringResource(R.string.debug_panel),
                colorResource(theme.primaryTextColor()),
                stringResource(R.string.debug_panel_description),
                colorResource(theme.secondaryTextColor()),
                colorResource(theme.dividerColor()),
                theme.arrowIcon,
            theme.secondaryTextColor(),
                false,
                clickAction = debugPanelPlateClickAction
            )
        }
    }
}
