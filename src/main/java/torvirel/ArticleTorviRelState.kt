/*
 * Colours and options for the feedback banner; every colour defaults to transparent and options
 * defaults to null.
 */
package torvirel

import android.graphics.Color
import androidx.annotation.ColorInt
import quickreply.QuickReplyOption

data class ArticleTorviRelState(
    @ColorInt val textColor: Int = Color.TRANSPARENT,
    @ColorInt val backgroundColor: Int = Color.TRANSPARENT,
    @ColorInt val buttonColor: Int = Color.TRANSPARENT,
    val options: List<QuickReplyOption>? = null
)
