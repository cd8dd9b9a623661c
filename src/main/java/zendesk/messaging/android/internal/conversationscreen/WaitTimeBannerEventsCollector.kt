/*
 * Forwards wait time banner analytics events to two sinks: the analytics processor, which is
 * called for both event kinds, and the messaging event dispatcher, which is called only when the
 * view model has a conversation id.
 */
package zendesk.messaging.android.internal.conversationscreen

import kotlinx.coroutines.flow.FlowCollector
import zendesk.messaging.android.internal.analytics.AnalyticsEventType
import zendesk.messaging.android.internal.conversationscreen.waittimebanner.WaitTimeBannerAnalyticsEvent

internal class WaitTimeBannerEventsCollector(private val viewModel: ConversationScreenViewModel) :
    FlowCollector<WaitTimeBannerAnalyticsEvent> {
    override suspend fun emit(value: WaitTimeBannerAnalyticsEvent) {
        when (value) {
            is WaitTimeBannerAnalyticsEvent.TrackAgentQueued -> {
                viewModel.analyticsProcessor.process(AnalyticsEventType.ConversationWithAgentRequested)
                // With a null conversation id, the analytics event is still processed but no
                // dispatcher event is sent.
                viewModel.conversationId?.let { viewModel.messagingEventDispatcher.handleConversationWithAgentRequestedEvent(conversationId = it) }
            }
            is WaitTimeBannerAnalyticsEvent.TrackAgentAssigned -> {
                viewModel.analyticsProcessor.process(AnalyticsEventType.ConversationAgentAssigned)
                viewModel.conversationId?.let { viewModel.messagingEventDispatcher.handleConversationAgentAssignedEvent(conversationId = it) }
            }
        }
    }
}
