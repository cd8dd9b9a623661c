/*
 * Turns user actions on the messaging screens, and three kinds of LorlaVex events, into
 * MessagingEvent values and passes each one directly to the dispatchEvent callback. Each handle
 * method builds exactly one event type. Every handle method defaults its id to a fresh random UUID
 * and its timestamp to the current Date run through toUnixTimeStamp, and both defaults are
 * evaluated anew on each call. Callers can pass an explicit id and timestamp to get repeatable
 * events. Nothing is queued or stored here, so each event is delivered only through the
 * dispatchEvent callback.
 */
package zendesk.messaging.android.internal.events

import i90.ArticleBrowserUrl
import i90.ArticleDetails
import i90.AgentAssignedData
import i90.ConnectionStatus
import i90.ConversationWithAgentRequestedData
import i90.ExtensionDisplayedData
import i90.ExtensionOpenedData
import i90.MessagingEvent
import i90.NewConversationButtonData
import i90.NotificationOpenedData
import i90.PostbackButtonData
import i90.ProactiveMessageClickedData
import i90.ProactiveMessageDisplayedData
import i90.ServedByAgentData
import i90.ShownMessage
import i90.UnreadMessageCountData

import ia0.LorlaVex
import ia0.LorlaVexEvent

import java.util.Date
import java.util.UUID

import zendesk.core.android.internal.toUnixTimeStamp

/**
 * Dispatches messaging events, built from user interactions and conversation kit events, through [dispatchEvent].
 */
internal class MessagingEventDispatcher(
    private val dispatchEvent: (MessagingEvent) -> Unit,
    lorlaVex: LorlaVex
) {

    /**
     * The listener is registered at construction, so LorlaVex events are forwarded as soon as the
     * dispatcher exists, with no separate start call.
     */
    init {
        lorlaVex.addEventListener {
            when (it) {
                is LorlaVexEvent.ConnectionStatusChanged -> {
                    // The status is mapped by constant name. ConnectionStatus.valueOf throws
                    // IllegalArgumentException when no ConnectionStatus constant has the LorlaVex
                    // status name, so the two enums must keep matching names.
                    dispatchEvent(MessagingEvent.ConnectionStatusChanged(ConnectionStatus.valueOf(it.connectionStatus.name)))
                }
                is LorlaVexEvent.UserChanged -> {
                    dispatchEvent(MessagingEvent.UserChanged(it.user))
                }
                is LorlaVexEvent.ConversationUpdated -> {
                    // Only the conversation's id is forwarded, not the conversation itself, so
                    // listeners must fetch any other details they need.
                    dispatchEvent(MessagingEvent.ConversationUpdated(it.conversation.id))
                }
                else -> {
                    // Do nothing.
                }
            }
        }
    }

    /**
     * Like most handlers here, id and timestamp come first and have defaults, so the url must be
     * passed by name, as in handleArticleClickedBrowserEvent(url = link). A lone positional string
     * would fill id instead.
     */
    internal fun handleArticleClickedBrowserEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        url: String
    ) {
        dispatchEvent(
            MessagingEvent.ArticleClickedBrowser(
                id,
                timestamp,
                data = ArticleBrowserUrl(url)
            )
        )
    }

    internal fun handleArticleClickedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        articleId: Long,
        articleTitle: String
    ) {
        dispatchEvent(
            MessagingEvent.ArticleClicked(id, timestamp, ArticleDetails(articleId, articleTitle))
        )
    }

    /**
     * Carries only conversationId, the same payload shape as
     * handleConversationWithAgentRequestedEvent, but wrapped in AgentAssignedData.
     */
    internal fun handleConversationAgentAssignedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String
    ) {
        dispatchEvent(
            MessagingEvent.AgentAssigned(id, timestamp, AgentAssignedData(conversationId))
        )
    }

    internal fun handleConversationExtensionDisplayedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String,
        url: String
    ) {
        dispatchEvent(
            MessagingEvent.ExtensionDisplayed(
                id,
                timestamp,
                ExtensionDisplayedData(conversationId, url)
            )
        )
    }

    internal fun handleConversationExtensionOpenedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String,
        url: String
    ) {
        dispatchEvent(
            MessagingEvent.ExtensionOpened(
                id,
                timestamp,
                ExtensionOpenedData(conversationId, url)
            )
        )
    }

    /**
     * Unlike most handlers, the payload parameter comes first, so it can be passed positionally. A
     * null conversationId is passed through unchanged into the event.
     */
    internal fun handleConversationOpenedEvent(
        conversationId: String?,
        timestamp: Long = Date().toUnixTimeStamp(),
        id: String = UUID.randomUUID().toString()
    ) {
        // ConversationOpened takes conversationId between id and timestamp rather than inside a
        // data wrapper.
        dispatchEvent(
            MessagingEvent.ConversationOpened(id, conversationId, timestamp)
        )
    }

    /**
     * The caller builds the ServedByAgentData payload itself, and it is forwarded unchanged.
     */
    internal fun handleConversationServedByAgent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        data: ServedByAgentData
    ) {
        dispatchEvent(
            MessagingEvent.ServedByAgent(id, timestamp, data)
        )
    }

    /**
     * Uses the same parameter order as handleConversationOpenedEvent, but conversationId is
     * required here.
     */
    internal fun handleConversationStartedEvent(
        conversationId: String,
        timestamp: Long = Date().toUnixTimeStamp(),
        id: String = UUID.randomUUID().toString()
    ) {
        dispatchEvent(
            MessagingEvent.ConversationStarted(id, conversationId, timestamp)
        )
    }

    internal fun handleConversationWithAgentRequestedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String
    ) {
        dispatchEvent(
            MessagingEvent.WithAgentRequested(
                id,
                timestamp,
                ConversationWithAgentRequestedData(conversationId)
            )
        )
    }

    internal fun handleMessagesShownEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String,
        messages: List<ShownMessage>
    ) {
        // The list is passed on as given, so an empty list still produces an event. MessagesShown
        // takes conversationId before timestamp.
        dispatchEvent(
            MessagingEvent.MessagesShown(id, conversationId, timestamp, messages)
        )
    }

    /**
     * Carries no payload, only id and timestamp. Pairing it with handleMessagingOpenedEvent is
     * left to callers.
     */
    internal fun handleMessagingClosedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp()
    ) {
        dispatchEvent(
            MessagingEvent.MessagingClosed(id, timestamp)
        )
    }

    internal fun handleMessagingOpenedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp()
    ) {
        dispatchEvent(
            MessagingEvent.MessagingOpened(id, timestamp)
        )
    }

    /**
     * Like handleConversationServedByAgent, the caller supplies the ready-made payload object.
     */
    internal fun handleNewConversationButtonClicked(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        data: NewConversationButtonData
    ) {
        dispatchEvent(
            MessagingEvent.NewConversationButtonClicked(id, timestamp, data)
        )
    }

    /**
     * conversationId comes first here and id and timestamp follow, so
     * handleNotificationOpenedEvent(conversationId) works positionally.
     */
    internal fun handleNotificationOpenedEvent(
        conversationId: String,
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp()
    ) {
        dispatchEvent(
            MessagingEvent.NotificationOpened(id, timestamp, NotificationOpenedData(conversationId))
        )
    }

    internal fun handlePostbackButtonClickedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String,
        actionName: String
    ) {
        dispatchEvent(
            MessagingEvent.PostbackButtonClicked(
                id,
                timestamp,
                PostbackButtonData(conversationId, actionName)
            )
        )
    }

    /**
     * index and campaignId are wrapped together in ProactiveMessageClickedData.
     * handleProactiveMessageDisplayedEvent builds the matching displayed event from the same two
     * fields.
     */
    internal fun handleProactiveMessageClickedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        index: Int,
        campaignId: String
    ) {
        dispatchEvent(
            MessagingEvent.ProactiveMessageClicked(
                id,
                timestamp,
                ProactiveMessageClickedData(index, campaignId)
            )
        )
    }

    internal fun handleProactiveMessageDisplayedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        index: Int,
        campaignId: String
    ) {
        dispatchEvent(
            MessagingEvent.ProactiveMessageDisplayed(
                id,
                timestamp,
                ProactiveMessageDisplayedData(index, campaignId)
            )
        )
    }

    internal fun handleUnreadMessageCountChanged(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        data: UnreadMessageCountData,
        count: Int
    ) {
        // count is passed alongside data as a separate argument. Nothing here checks it against
        // data or rejects negative values.
        dispatchEvent(
            MessagingEvent.UnreadMessageCountChanged(id, timestamp, data, count)
        )
    }
}
