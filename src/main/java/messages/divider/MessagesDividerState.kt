/*
 * Holds the text, colors and text style for a message divider, where null means unset. fromColor
 * uses one color for both the line and the text. fromContext takes the line color from a resource,
 * and its text color is the given color passed through withAlpha(0.65f).
 */
package messages.divider

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import colors.AttributeColors
import graphics.withAlpha
import styles.DividerStyles

public data class MessagesDividerState(
  val text: String = "",
  @ColorInt val dividerColor: Int? = null,
  @ColorInt val textColor: Int? = null,
  @StyleRes val textStyle: Int? = null
) {

  public companion object DividerStateFactory {

    fun fromColor(@ColorInt color: Int) = MessagesDividerState(
      dividerColor = color,
      textColor = color,
      textStyle = DividerStyles.defaultTextStyle
    )

    fun fromContext(context: Context, @ColorInt color: Int) = MessagesDividerState(
      dividerColor = ContextCompat.getColor(context, AttributeColors.dividerColorAttribute),
      textColor = color.withAlpha(0.65f),
      textStyle = DividerStyles.contextTextStyle
    )
  }
}
