/*
 * Routes a tapped link: guide article links are reported to the view model and opened in the
 * article viewer, and all other links go to launchActivity.
 */
package zendesk.messaging.android.internal.conversationscreen

import zendesk.core.ui.android.internal.model.MessageSourceType

internal suspend fun ConversationFragment.handleUri(
    uri: String,
    messageSourceType: MessageSourceType,
) {
    if (guideKit.isGuideArticle(uri)) {
        // A missing view model only skips reporting the click; the article viewer still opens.
        conversationScreenViewModel?.processGuideArticleClickedEvent(messageSourceType)
        launchArticleViewer(uri)
    } else {
        launchActivity(uri)
    }
}
