/*
 * Turns each internal Action into a list of public ChatEvent values by matching its subtype in
 * mapEffect and handing it to a private pair of functions. The first function of each pair calls
 * mapEvents with a lambda. The second runs with the EventSink receiver of that lambda and calls
 * emit or emitWith on it, in the order the events should be reported. Most helpers branch on
 * EventResult: a Resolved value is cast to the type the event expects, and a Pending value is
 * either passed to a failure event or ignored. The class keeps no state, so calls to mapEffect
 * need no particular order and do not affect one another.
 */
package app.action

import app.event.ChatEvent
import app.event.EventResult
import lorlavex.model.ChatMessage
import lorlavex.model.Conversation
import lorlavex.model.ConversationList
import lorlavex.model.ConversationUtils
import zendesk.logger.a_2

/**
 * Maps internal [Action] instances to public [ChatEvent] notifications.
 */
internal class EffectMapper {

    /**
     * The branch is chosen by the action's subtype, and the helper names do not always match the
     * action names; for example a ReadAction goes to mapListEffects and an EventAction goes to
     * mapMessageEffects. A new Action subtype must be added here, or it falls through to the else
     * branch.
     */
    fun mapEffect(effect: Action): List<ChatEvent> =
        when (effect) {
            is Action.ReadAction -> mapListEffects(effect)
            is Action.MessageAction -> mapTimerEffects(effect)
            is Action.EventAction -> mapMessageEffects(effect)
            is Action.PendingAction -> mapUpdateEffects(effect)
            is Action.RefreshAction -> mapHistoryEffects(effect)
            is Action.ChannelAction -> mapReadMarkEffects(effect)
            is Action.LocaleAction -> mapSwitchEffects(effect)
            is Action.EmptyAction -> mapMarkerEffects(effect)
            is Action.ResetAction -> mapPostbackEffects(effect)
            is Action.TokenAction -> mapStateEffects(effect)
            is Action.ClearAction -> mapMessageUpdateEffects(effect)
            is Action.FetchAction -> mapSendEffects(effect)
            is Action.TransferAction -> mapTransferEffects(effect)
            is Action.StatusChangeAction -> mapUserEffects(effect)
            is Action.SendAction -> mapRatingEffects(effect)
            is Action.CancelAction -> mapCancelEffects(effect)
            is Action.StatusAction -> mapPresenceEffects(effect)
            is Action.LoginAction -> mapReadEffects(effect)
            is Action.AttachmentAction -> mapAttachmentEffects(effect)
            is Action.SyncAction -> mapDisplayEffects(effect)
            is Action.SubscriptionAction -> mapFormEffects(effect)
            is Action.LinkAction -> mapTypingEffects(effect)
            is Action.NotifyAction -> mapAgentEffects(effect)
            else -> {
                // An Action subtype not listed above is passed to a_2.b with the tag and the
                // action's string form, and then maps to an empty list instead of throwing.
                a_2.b("EffectMapper", "Effect $effect has no public counterpart, skipping.")
                emptyList()
            }
        }

    /**
     * The sink is the receiver inside the mapEvents lambda and is passed on as this, so that
     * ratingEvents can be written as an ordinary function.
     */
    private fun mapRatingEffects(action: Action.SendAction) =
        mapEvents { ratingEvents(action, this) }

    private fun ratingEvents(
        action: Action.SendAction,
        sink: EventSink,
    ) {
        // The Rating event is emitted before ConversationChanged, so listeners see the rating
        // before the conversation that carries it.
        sink.emit { ChatEvent.Rating(action.rating) }
        sink.emitWith(action.conversation) { ChatEvent.ConversationChanged(it) }
    }

    private fun mapTransferEffects(action: Action.TransferAction) =
        mapEvents { transferEvents(action, this) }

    private fun transferEvents(
        action: Action.TransferAction,
        sink: EventSink,
    ) {
        // A transfer always produces exactly one event, carrying only transferId.
        sink.emit { ChatEvent.Transfer(action.transferId) }
    }

    private fun mapAgentEffects(action: Action.NotifyAction) =
        mapEvents { agentEvents(action, this) }

    private fun agentEvents(
        action: Action.NotifyAction,
        sink: EventSink,
    ) {
        // The title and body go into a single Notification event and are not checked here.
        sink.emit { ChatEvent.Notification(action.title, action.body) }
    }

    private fun mapFormEffects(action: Action.SubscriptionAction) =
        mapEvents { formEvents(action, this) }

    private fun formEvents(
        action: Action.SubscriptionAction,
        sink: EventSink,
    ) {
        // Only a Resolved result emits. The type argument in the cast to Resolved<Conversation> is
        // erased at run time, so only the Resolved part of the cast is checked there.
        when (val result = action.result) {
            is EventResult.Resolved ->
                sink.emit { ChatEvent.ConversationChanged((result as EventResult.Resolved<Conversation>).value) }
            is EventResult.Pending -> {
                /* failures produce no event */
            }
        }
    }

    private fun mapAttachmentEffects(action: Action.AttachmentAction) =
        mapEvents { attachmentEvents(action, this) }

    private fun attachmentEvents(
        action: Action.AttachmentAction,
        sink: EventSink,
    ) {
        // The conversation is handed to the builder as it, and no attachment-specific event is
        // produced.
        sink.emitWith(action.conversation) { ChatEvent.ConversationChanged(it) }
    }

    private fun mapPostbackEffects(action: Action.ResetAction) =
        mapEvents { postbackEvents(action, this) }

    private fun postbackEvents(
        action: Action.ResetAction,
        sink: EventSink,
    ) {
        // Both outcomes emit one event: a Resolved result gives its String as PostbackText, and a
        // Pending result gives its value as PostbackError.
        when (val result = action.result) {
            is EventResult.Resolved -> sink.emit { ChatEvent.PostbackText((result as EventResult.Resolved<String>).value) }
            is EventResult.Pending -> sink.emit { ChatEvent.PostbackError(result.value) }
        }
    }

    private fun mapMessageUpdateEffects(action: Action.ClearAction) =
        mapEvents { messageUpdateEvents(action, this) }

    private fun messageUpdateEvents(
        action: Action.ClearAction,
        sink: EventSink,
    ) {
        // An edited message emits MessageUpdated before MessageSent, so one edit yields two
        // message events with the same message and text.
        if (action.isEdited) {
            sink.emit { ChatEvent.MessageUpdated(action.message, action.text) }
        }
        sink.emit { ChatEvent.MessageSent(action.message, action.text) }
        sink.emitWith(action.conversation) { ChatEvent.ConversationChanged(it) }
        // parseWebView reads the message payload. A non-null result adds a Submitted event after
        // ConversationChanged, carrying its uri, size and sourceType together with action.text.
        val githubPayload = ConversationUtils.parseWebView(action.message.payload)
        if (githubPayload != null) {
            sink.emit { ChatEvent.Submitted(githubPayload.uri, githubPayload.size, action.text, githubPayload.sourceType) }
        }
    }

    private fun mapMarkerEffects(action: Action.EmptyAction) =
        mapEvents { markerEvents(action, this) }

    private fun markerEvents(
        action: Action.EmptyAction,
        sink: EventSink,
    ) {
        // The value and the conversation travel together in one Marker event, with no check on
        // either.
        sink.emit { ChatEvent.Marker(action.value, action.conversation) }
    }

    private fun mapPresenceEffects(action: Action.StatusAction) =
        mapEvents { presenceEvents(action, this) }

    private fun presenceEvents(
        action: Action.StatusAction,
        sink: EventSink,
    ) {
        // MessageUpdated needs three things: a Resolved result, hasUpdate set to true and a
        // non-null message. It carries the resolved conversation's id rather than message text.
        // ConversationChanged follows in every Resolved case. For example, hasUpdate true with a
        // null message emits only ConversationChanged.
        when (val result = action.result) {
            is EventResult.Resolved -> {
                if (action.hasUpdate) {
                    val message = action.message
                    if (message != null) {
                        sink.emit { ChatEvent.MessageUpdated(message, (result as EventResult.Resolved<Conversation>).value.id) }
                    }
                }
                sink.emit { ChatEvent.ConversationChanged((result as EventResult.Resolved<Conversation>).value) }
            }
            is EventResult.Pending -> {
                /* failures produce no event */
            }
        }
    }

    private fun mapMessageEffects(action: Action.EventAction) =
        mapEvents { messageEvents(action, this) }

    private fun messageEvents(
        action: Action.EventAction,
        sink: EventSink,
    ) {
        // The message reported is the resolved value. On Pending, MessageFailed is emitted for the
        // failure value first, and action.message is used instead. Either way, MessageReceived
        // with action.source and then ConversationChanged follow, so a failed result still reports
        // a message.
        val message =
            when (val result = action.result) {
                is EventResult.Resolved -> {
                    (result as EventResult.Resolved<ChatMessage>).value
                }
                is EventResult.Pending -> {
                    sink.emit { ChatEvent.MessageFailed(result.value) }
                    action.message
                }
            }
        sink.emitWith(message) { ChatEvent.MessageReceived(it, action.source) }
        sink.emitWith(action.conversation) { ChatEvent.ConversationChanged(it) }
    }

    private fun mapSendEffects(action: Action.FetchAction) =
        mapEvents { sendEvents(action, this) }

    private fun sendEvents(
        action: Action.FetchAction,
        sink: EventSink,
    ) {
        // Exactly one event is emitted: ConversationSwitched with the resolved conversation, or
        // ConversationSwitchFailed with the Pending value.
        when (val result = action.result) {
            is EventResult.Resolved -> sink.emit { ChatEvent.ConversationSwitched((result as EventResult.Resolved<Conversation>).value) }
            is EventResult.Pending -> sink.emit { ChatEvent.ConversationSwitchFailed(result.value) }
        }
    }

    private fun mapReadMarkEffects(action: Action.ChannelAction) =
        mapEvents { readMarkEvents(action, this) }

    private fun readMarkEvents(
        action: Action.ChannelAction,
        sink: EventSink,
    ) {
        // Only the conversation is reported for this action.
        sink.emitWith(action.conversation) { ChatEvent.ConversationChanged(it) }
    }

    private fun mapTypingEffects(action: Action.LinkAction) =
        mapEvents { typingEvents(action, this) }

    private fun typingEvents(
        action: Action.LinkAction,
        sink: EventSink,
    ) {
        // Failures are dropped here. Unlike the history mapping, no Failure event is sent.
        when (val result = action.result) {
            is EventResult.Resolved -> sink.emit { ChatEvent.ConversationChanged((result as EventResult.Resolved<Conversation>).value) }
            is EventResult.Pending -> { /* failures produce no event */ }
        }
    }

    private fun mapListEffects(action: Action.ReadAction) = mapEvents { listEvents(action, this) }

    private fun listEvents(
        action: Action.ReadAction,
        sink: EventSink,
    ) {
        // A Pending result is replaced by an empty list, so ListLoaded is emitted with
        // action.readAt in both cases and is followed by ConversationChanged.
        val conversations =
            when (val result = action.result) {
                is EventResult.Resolved -> result.value
                is EventResult.Pending -> emptyList()
            }
        sink.emit { ChatEvent.ListLoaded(conversations, action.readAt) }
        sink.emitWith(action.conversation) { ChatEvent.ConversationChanged(it) }
    }

    private fun mapHistoryEffects(action: Action.RefreshAction) =
        mapEvents { emitResultEvents(action, this) }

    private fun emitResultEvents(
        action: Action.RefreshAction,
        sink: EventSink,
    ) {
        // A Pending result is reported through the general Failure event rather than a
        // history-specific one.
        when (val result = action.result) {
            is EventResult.Resolved -> sink.emit { ChatEvent.ConversationChanged((result as EventResult.Resolved<Conversation>).value) }
            is EventResult.Pending -> sink.emit { ChatEvent.Failure(result.value) }
        }
    }

    private fun mapReadEffects(action: Action.LoginAction) = mapEvents { readEvents(action, this) }

    private fun readEvents(
        action: Action.LoginAction,
        sink: EventSink,
    ) {
        val result = action.result
        // Only a Resolved list with exactly one conversation emits ConversationSwitched for it. A
        // list of zero, two or three conversations, or a Pending result, emits nothing.
        if (result is EventResult.Resolved) {
            val resultList = (result as EventResult.Resolved<ConversationList>).value
            if (resultList.conversations.size == 1) {
                sink.emit { ChatEvent.ConversationSwitched(resultList.conversations.first()) }
            }
        }
    }

    private fun mapUserEffects(action: Action.StatusChangeAction) =
        mapEvents { userEvents(action, this) }

    private fun userEvents(
        action: Action.StatusChangeAction,
        sink: EventSink,
    ) {
        val result = action.result
        // Only failures are reported. A Resolved result emits no event at all.
        if (result is EventResult.Pending) {
            sink.emit { ChatEvent.UserError(result.value) }
        }
    }

    private fun mapUpdateEffects(action: Action.PendingAction) =
        mapEvents { emitUpdateEvents(action, this) }

    private fun emitUpdateEvents(
        action: Action.PendingAction,
        sink: EventSink,
    ) {
        // Pending results emit nothing, and the resolved conversation is reported as
        // ConversationChanged.
        if (action.result is EventResult.Resolved) {
            sink.emit { ChatEvent.ConversationChanged((action.result as EventResult.Resolved<Conversation>).value) }
        }
    }

    private fun mapCancelEffects(action: Action.CancelAction) =
        mapEvents { cancelEvents(action, this) }

    private fun cancelEvents(
        action: Action.CancelAction,
        sink: EventSink,
    ) {
        // The reason is passed through as given.
        sink.emit { ChatEvent.Cancelled(action.reason) }
    }

    private fun mapSwitchEffects(action: Action.LocaleAction) =
        mapEvents { emitSwitchEvents(action, this) }

    private fun emitSwitchEvents(
        action: Action.LocaleAction,
        sink: EventSink,
    ) {
        // Success reports the whole ConversationList at once as ConversationsLoaded, and a Pending
        // result emits nothing.
        if (action.result is EventResult.Resolved) {
            sink.emit { ChatEvent.ConversationsLoaded((action.result as EventResult.Resolved<ConversationList>).value) }
        }
    }

    private fun mapTimerEffects(action: Action.MessageAction) =
        mapEvents { timerEvents(action, this) }

    private fun timerEvents(
        action: Action.MessageAction,
        sink: EventSink,
    ) {
        // Only the delay is carried, and nothing here waits on it.
        sink.emit { ChatEvent.Timer(action.delay) }
    }

    private fun mapStateEffects(action: Action.TokenAction) =
        mapEvents { emitStateEvents(action, this) }

    private fun emitStateEvents(
        action: Action.TokenAction,
        sink: EventSink,
    ) {
        // Success is reported without its value; failures are passed on as they are.
        val state =
            when (action.result) {
                is EventResult.Resolved -> EventResult.Resolved(Unit)
                is EventResult.Pending -> action.result
            }
        // The cast is unchecked because the Pending branch keeps action.result with its original
        // type argument. The Resolved branch holds only Unit.
        @Suppress("UNCHECKED_CAST")
        sink.emit { ChatEvent.StateChanged(state as EventResult<Unit>) }
    }

    private fun mapDisplayEffects(action: Action.SyncAction) =
        mapEvents { emitDisplayEvents(action, this) }

    private fun emitDisplayEvents(
        action: Action.SyncAction,
        sink: EventSink,
    ) {
        // Each outcome emits one event: DisplayText with the resolved String, or DisplayFailure
        // with the Pending value.
        when (val result = action.result) {
            is EventResult.Resolved -> sink.emit { ChatEvent.DisplayText((result as EventResult.Resolved<String>).value) }
            is EventResult.Pending -> sink.emit { ChatEvent.DisplayFailure(result.value) }
        }
    }

    companion object
}
