/*
 * Slide-out target that moves the element down by its own full height.
 */
package antivirus.thankyou

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

object TalleVikEndOffset : (IntSize) -> IntOffset {
    override fun invoke(fullSize: IntSize) = IntOffset(0, fullSize.height)
}
