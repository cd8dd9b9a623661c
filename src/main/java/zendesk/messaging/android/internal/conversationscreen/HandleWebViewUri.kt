/*
 * Opens a link as a conversation extension, launched as a click and tagged with the action's icon
 * size and message source.
 */
package zendesk.messaging.android.internal.conversationscreen

import zendesk.core.ui.android.internal.model.MessageActionSize
import zendesk.core.ui.android.internal.model.MessageSourceType
import zendesk.messaging.android.internal.analytics.ExtensionsLaunchType

internal suspend fun ConversationFragment.handleWebViewUri(
    uri: String,
    iconSize: MessageActionSize,
    messageSourceType: MessageSourceType,
) {
    // Without a view model or conversation id, the function returns before launching anything,
    // because the extension launch takes that id.
    val conversationId = conversationScreenViewModel?.conversationId() ?: return
    launchConversationExtension(
        url = uri,
        iconSize = iconSize,
        launchType = ExtensionsLaunchType.CLICK,
        messageSourceType = messageSourceType,
        conversationId = conversationId
    )
}
