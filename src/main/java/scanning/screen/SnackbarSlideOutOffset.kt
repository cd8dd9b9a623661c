/*
 * Returns an offset one full height straight down: a 120-pixel-tall element gives (0, 120).
 */
package scanning.screen

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

internal object SnackbarSlideOutOffset : Function1<IntSize, IntOffset> {
    override fun invoke(size: IntSize): IntOffset {
        return IntOffset(0, size.height)
    }
}
