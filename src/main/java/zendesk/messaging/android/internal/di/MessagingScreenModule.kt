/*
 * Dagger module that assembles the messaging screen's view-model factory from dependencies already
 * present in the graph.
 */
package zendesk.messaging.android.internal.di

import android.os.Bundle

import androidx.savedstate.SavedStateRegistryOwner

import dagger.Module
import dagger.Provides

import zendesk.messaging.android.internal.MessagingEntryPointHandler
import zendesk.messaging.android.internal.analytics.AnalyticsProcessor
import zendesk.messaging.android.internal.events.MessagingEventDispatcher
import zendesk.messaging.android.internal.messagingscreen.MessagingScreenViewModelFactory

@Module
internal class MessagingScreenModule {

    /**
     * The method is unscoped, so each injection receives a new factory. The
     * SavedStateRegistryOwner and the nullable defaultArgs come from the instances bound in
     * MessagingActivityComponent.Factory.create. The entry-point handler, the analytics processor
     * and the event dispatcher must be bound elsewhere in the graph.
     */
    @Provides
    fun providesMessagingScreenViewModelFactory(
        messagingEntryPointHandler: MessagingEntryPointHandler,
        analyticsProcessor: AnalyticsProcessor,
        messagingEventDispatcher: MessagingEventDispatcher,
        savedStateRegistryOwner: SavedStateRegistryOwner,
        defaultArgs: Bundle?
    ): MessagingScreenViewModelFactory = MessagingScreenViewModelFactory(
        messagingEntryPointHandler,
        analyticsProcessor,
        messagingEventDispatcher,
        savedStateRegistryOwner,
        defaultArgs
    )
}
