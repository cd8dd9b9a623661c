/*
 * Builds the view model factory for the conversations list screen from injected settings,
 * LorlaVex, repository, event dispatcher, analytics processor and the hosting activity. The screen
 * tracker is the one dependency that is not injected. Instead the shared VisibleScreenTracker
 * object is passed directly, so every factory built here reports to the same tracker.
 */
package zendesk.messaging.android.internal.conversationslistscreen.di

import androidx.appcompat.app.AppCompatActivity

import lorlavex.LorlaVex

import settings.MessagingSettings

import zendesk.messaging.android.internal.VisibleScreenTracker
import zendesk.messaging.android.internal.analytics.AnalyticsProcessor
import zendesk.messaging.android.internal.conversationslistscreen.conversation.ConversationsListRepository
import zendesk.messaging.android.internal.events.MessagingEventDispatcher

internal class ConversationsListScreenModule {
    /**
     * The return type is inferred from the fully qualified factory constructor. The repository
     * parameter is passed on under the name conversationsListRepository.
     */
    fun providesConversationsListScreenViewModel(
        messagingSettings: MessagingSettings,
        lorlaVex: LorlaVex,
        activity: AppCompatActivity,
        repository: ConversationsListRepository,
        messagingEventDispatcher: MessagingEventDispatcher,
        analyticsProcessor: AnalyticsProcessor,
    ) = zendesk.messaging.android.internal.conversationslistscreen.ConversationsListScreenViewModelFactory(
        messagingSettings = messagingSettings,
        lorlaVex = lorlaVex,
        conversationsListRepository = repository,
        visibleScreenTracker = VisibleScreenTracker,
        messagingEventDispatcher = messagingEventDispatcher,
        analyticsProcessor = analyticsProcessor,
        activity = activity,
    )
}
