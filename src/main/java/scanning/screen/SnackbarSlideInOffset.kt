package scanning.screen

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

// Offset of one full height below the origin.
internal object SnackbarSlideInOffset : Function1<IntSize, IntOffset> {
    override fun invoke(size: IntSize): IntOffset {
        // Size 300x120 gives IntOffset(0, 120); width never affects the result.
        return IntOffset(0, size.height)
    }
}
