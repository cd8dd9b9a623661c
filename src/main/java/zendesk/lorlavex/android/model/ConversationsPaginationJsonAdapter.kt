/*
 * Reads and writes a ConversationsPagination as a JSON object with the keys "conversations" and
 * "hasMore", using adapters for the list and the boolean that it gets from the Moshi instance.
 * fromJson stores each field in a nullable local as its name is matched, then builds the object
 * after the whole JSON object has been read. toJson writes both keys in a fixed order.
 */
package zendesk.lorlavex.android.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ConversationsPaginationJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ConversationsPagination>() {
    /**
     * selectName returns these indices: 0 for "conversations", 1 for "hasMore", and -1 for any
     * other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("conversations", "hasMore")

    private val listOfConversationAdapter: JsonAdapter<List<Conversation>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Conversation::class.java),
            emptySet<Annotation>(),
            "conversations"
        )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.javaPrimitiveType!!,
            emptySet<Annotation>(),
            "hasMore"
        )

    override fun toString(): String = "GeneratedJsonAdapter(${"ConversationsPagination"})"

    override fun fromJson(reader: JsonReader): ConversationsPagination {
        var result0: List<Conversation>? = null
        var result1: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for either field throws instead of being stored, so a stored local
                // is never null.
                0 -> result0 = listOfConversationAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "conversations",
                    "conversations",
                    reader
                )

                1 -> result1 = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "hasMore",
                    "hasMore",
                    reader
                )

                -1 -> {
                    // Unknown name: skip both the name and its value.
                    reader.skipName()
                    reader.skipValue()
                }

                else -> Unit
            }
        }
        // After the loop, a local that is still null means its key never appeared, and that throws
        // missingProperty. If a key appears twice, the later value wins.
        reader.endObject()
        return ConversationsPagination(
            conversations = result0 ?: throw Util.missingProperty(
                "conversations",
                "conversations",
                reader
            ),
            hasMore = result1 ?: throw Util.missingProperty("hasMore", "hasMore", reader)
        )
    }

    /**
     * Null input throws, so callers that need to write null must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ConversationsPagination?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("conversations")
        listOfConversationAdapter.toJson(writer, value_.conversations)
        writer.name("hasMore")
        booleanAdapter.toJson(writer, value_.hasMore)
        writer.endObject()
    }
}
