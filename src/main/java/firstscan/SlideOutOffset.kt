/*
 * Offset function for slideOut: moves the content down by its own full height as it leaves.
 */
package firstscan

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

object SlideOutOffset : Function1<IntSize, IntOffset> {
    override operator fun invoke(height: IntSize): IntOffset {
        return IntOffset(0, height.height)
    }
}
