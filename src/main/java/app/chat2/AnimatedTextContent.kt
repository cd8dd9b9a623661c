/*
 * Draws the theme's loader vector as a plain image inside an AnimatedVisibility block.
 */
package app.chat2

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import theme.AppTheme

// Content shown while the animated loader image is visible
class AnimatedTextContent(private val theme: AppTheme) {
    /**
     * The AnimatedVisibilityScope receiver means this can only be called inside such a block.
     */
    @Composable
    fun AnimatedVisibilityScope.composeAnimatedText() {
        Image(
            imageVector = ImageVector.vectorResource(theme.loaderIcon),
            contentDescription = "",
        )
    }
}
