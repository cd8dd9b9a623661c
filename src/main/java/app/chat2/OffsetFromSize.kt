package app.chat2

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

// Singleton lambda to derive a vertical IntOffset equal to the size's height
object OffsetFromSize : (IntSize) -> IntOffset {
    /**
     * A height of 120 gives IntOffset(0, 120), placing the content one full height below its final
     * position.
     */
    override fun invoke(size: IntSize): IntOffset = IntOffset(0, size.height)
}
