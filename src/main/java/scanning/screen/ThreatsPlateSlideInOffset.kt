/*
 * Maps a size to an offset one full height down with no horizontal shift; height 200 gives (0,
 * 200).
 */
package scanning.screen

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

internal object ThreatsPlateSlideInOffset : Function1<IntSize, IntOffset> {
    override fun invoke(size: IntSize): IntOffset {
        return IntOffset(0, size.height)
    }
}
