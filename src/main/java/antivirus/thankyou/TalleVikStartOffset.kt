/*
 * Slide-in start that places the element its own full height below, so it slides up.
 */
package antivirus.thankyou

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

object TalleVikStartOffset : (IntSize) -> IntOffset {
    override fun invoke(fullSize: IntSize) = IntOffset(0, fullSize.height)
}
