package zendesk.messaging.android.internal.validation.di

import retrofit2.Retrofit
import zendesk.messaging.android.internal.validation.ConversationFieldService

/**
 * Module which contains components used for the request and handling of validation feature
 */
internal class ConversationFieldModule {
    /**
     * Retrofit generates the service from the interface's annotations, using the given instance's
     * base URL and converters.
     */
    fun provideConversationFieldService(retrofit: Retrofit): ConversationFieldService =
        retrofit.create(
            ConversationFieldService::class.java,
        )
}
