/*
 * Converts values to and from JSON strings for storage, looking up a kotlinx.serialization
 * serializer by the runtime Class in the configured Json's serializers module.
 */
package zendesk.messaging.android.internal.conversationscreen.cache

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import storage.StorageSerializer

internal class MessagingStorageSerializer(
    private val json: Json
) : StorageSerializer {

    // region Serialization related functions
    override fun <T> serialize(data: T, type: Class<T>): String {
        return json.encodeToString(serializer(type, json), data)
    }

    @Suppress("TooGenericExceptionCaught")
    override fun <T> deserialize(source: String, type: Class<T>): T? = try {
        // Any exception from lookup or decoding returns null; serialize has no such catch.
        json.decodeFromString(serializer(type, json), source)
    } catch (e: Exception) {
        null
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> serializer(clazz: Class<T>, format: Json): KSerializer<T> {
        // The Class-based lookup is not generic, so its result is cast to KSerializer<T>
        // unchecked.
        return format.serializersModule.serializer(clazz) as KSerializer<T>
    }
    // endregion
}
