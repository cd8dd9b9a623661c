/*
 * Describes how the extension header is drawn. By default every colour is transparent and there is
 * no back button or title. MenuItem lists the two values the rendering's tap callback can receive.
 */
package zendesk.ui.android.conversation.conversationextension.conversationextensionheader

import android.graphics.Color
import androidx.annotation.ColorInt

data class ConversationExtensionHeaderState(
    @ColorInt
    public val backgroundColor: Int = Color.TRANSPARENT,

    @ColorInt
    public val buttonBackgroundColor: Int = Color.TRANSPARENT,

    @ColorInt
    public val iconColor: Int = Color.TRANSPARENT,

    @ColorInt
    public val focusedBorderColor: Int = Color.TRANSPARENT,

    public val showBackButton: Boolean = false,

    public val title: String? = null,

    @ColorInt
    public val titleColor: Int = Color.TRANSPARENT
) {

    public enum class MenuItem {
        BACK,
        CLOSE
    }
}
