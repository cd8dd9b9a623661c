/*
 * Immutable state for the article content view: optional article data, colors, a loading status
 * and an attachment list. Each field defaults to null, zero, IDLE or empty, so any subset can be
 * set.
 */
package zendesk.ui.android.conversation.articleviewer.articlecontent

import android.net.Uri

/**
 * Color fields default to 0, so a color never set stays 0 rather than taking any theme value.
 */
internal data class ArticleContentState(
    val articleData: ArticleData? = null,
    val textColor: Int = 0,
    val backgroundColor: Int = 0,
    val indicatorColor: Int = 0,
    val status: ContentStatus = ContentStatus.IDLE,
    val attachmentList: List<Any> = listOf(),
    val attachmentListTextColor: Int = 0,
    val navigationButtonBackgroundColor: Int = 0,
    val focusedStateBorderColor: Int = 0
) {

    internal enum class ContentStatus {
        IDLE,
        LOADING,
        FAILED,
        SUCCESS
    }

    data class ArticleData(
        val htmlUrl: Uri,
        val title: String,
        val htmlBody: String,
        val baseUrl: String,
    )
}
