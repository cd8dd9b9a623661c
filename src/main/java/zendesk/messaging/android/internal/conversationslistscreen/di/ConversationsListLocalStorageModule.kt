/*
 * Builds the storage for the conversations list. One method wraps the injected serializer in a
 * serialized StorageType. The other hands a StorageType to StorageFactory, together with a fixed
 * key prefix and the conversation list cache setting taken from MessagingSettings. The StorageType
 * must therefore exist before the Storage can be created.
 */
package zendesk.messaging.android.internal.conversationslistscreen.di

import android.content.Context

import settings.MessagingSettings

import storage.Storage
import storage.StorageFactory
import storage.StorageType

import zendesk.messaging.android.internal.conversationslistscreen.conversation.cache.ConversationsListLocalStorageSerializer

internal class ConversationsListLocalStorageModule {
    /**
     * Every Storage built here uses the same hard-coded prefix, and the cache setting is passed on
     * unchanged from MessagingSettings.
     */
    fun providesConversationsListStorage(
        context: Context,
        storageType: StorageType,
        messagingSettings: MessagingSettings,
    ): Storage = StorageFactory
        .create(
            prefix = "zendesk.messaging.android.internal.conversationslistscreen",
            context = context,
            storageType = storageType,
            conversationListCache = messagingSettings.conversationListCache,
        )

    /**
     * The serializer is what turns stored values into objects and back, since the factory receives
     * it only through this type.
     */
    fun providesConversationsListStorageType(
        conversationsListLocalStorageSerializer: ConversationsListLocalStorageSerializer,
    ): StorageType = StorageType
        .Serialized(conversationsListLocalStorageSerializer)
}
