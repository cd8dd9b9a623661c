/*
 * Closed set of payload-free analytics events for the wait-time banner, covering an agent being
 * queued or assigned.
 */
package zendesk.messaging.android.internal.conversationscreen.waittimebanner

internal sealed interface WaitTimeBannerAnalyticsEvent {
    data object TrackAgentQueued : WaitTimeBannerAnalyticsEvent
    data object TrackAgentAssigned : WaitTimeBannerAnalyticsEvent
}
