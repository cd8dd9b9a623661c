/*
 * Handles conversation screen repository events: the proactive referral update triggers a params
 * update only when a proactive notification id exists and no referral was sent yet.
 */
package zendesk.messaging.android.internal.conversationscreen

import kotlinx.coroutines.flow.FlowCollector

internal class ChannelEventsCollector(private val viewModel: ConversationScreenViewModel) :
    FlowCollector<ConversationScreenRepositoryEvent> {
    override suspend fun emit(value: ConversationScreenRepositoryEvent) {
        when (value) {
            is ConversationScreenRepositoryEvent.UpdateProactiveReferralData -> {
                if (viewModel.proactiveNotificationId != null && !viewModel.hasSentProactiveReferral) {
                    // The flag is set before the update call, so any later event of this kind is
                    // ignored.
                    viewModel.hasSentProactiveReferral = true
                    viewModel.savedStateHandle["HAS_SENT_PROACTIVE_REFERRAL_DATA"] = true
                    viewModel.updateProactiveParams()
                }
            }
        }
    }
}
