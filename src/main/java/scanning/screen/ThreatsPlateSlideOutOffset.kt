/*
 * Same mapping as the slide-in offset: zero horizontally and the full height downward, e.g. (0,
 * 64) for height 64.
 */
package scanning.screen

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

internal object ThreatsPlateSlideOutOffset : Function1<IntSize, IntOffset> {
    override fun invoke(size: IntSize): IntOffset {
        return IntOffset(0, size.height)
    }
}
