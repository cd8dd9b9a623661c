/*
 * Offset function for slideIn: for content 120 px tall it returns (0, 120), so it starts one full
 * height below.
 */
package firstscan

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

object SlideInOffset : Function1<IntSize, IntOffset> {
    override operator fun invoke(height: IntSize): IntOffset {
        return IntOffset(0, height.height)
    }
}
