/*
 * Immutable header colors and button visibility; share and back buttons start hidden, and
 * HeaderButton names the button a click reports.
 */
package zendesk.ui.android.conversation.articleviewer.articleheader

internal data class ArticleHeaderState(
    val backgroundColor: Int = 0,
    val buttonBackgroundColor: Int = 0,
    val iconColor: Int = 0,
    val focusedBorderColor: Int = 0,
    val showShareButton: Boolean = false,
    val showBackButton: Boolean = false
) {
    internal enum class HeaderButton {
        BACK,
        SHARE,
        CLOSE
    }
}
