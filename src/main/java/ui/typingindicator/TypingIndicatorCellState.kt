/*
 * Optional typing indicator colors, where null keeps the view's default.
 */
package ui.typingindicator

import androidx.annotation.ColorInt

data class TypingIndicatorCellState(
  @ColorInt val backgroundColor: Int? = null,
  @ColorInt val dotColor: Int? = null,
)
