/*
 * Supplies composable content that draws ThreadDetectedPlate with the list's size, or zero when
 * the list is null, plus the held theme and callback.
 */
package scanning.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import theme.AppTheme

internal class AnimatedScanContent(
    private val scanList: List<*>?,
    private val appTheme: AppTheme,
    private val onAction: () -> Unit
) {
    @Composable
    fun content(visibilityScope: AnimatedVisibilityScope) {
        ThreadDetectedPlate(scanList?.size ?: 0, appTheme, Modifier, onAction)
    }
}
