package banner

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import theme.AppTheme

/**
 * The banner over every screen but the main tab and the antivirus screen while the antivirus is on,
 * under the name that MainActivity calls it by: the tree's [AntivirusScanCompletedBanner] (a tap
 * opens the antivirus screen, a swipe up hides the banner).
 */
@Composable
fun OverlayBanner(
    palette: AppTheme,
    visible: Boolean,
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    onClick: () -> Unit,
) = AntivirusScanCompletedBanner(palette, visible, modifier, onDismiss, onClick)
