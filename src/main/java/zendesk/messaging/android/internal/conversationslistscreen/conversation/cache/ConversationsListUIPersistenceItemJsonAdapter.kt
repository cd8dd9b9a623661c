/*
 * Reads and writes a ConversationsListUIPersistenceItem as a JSON object with three string fields,
 * using one shared Moshi String adapter for all of them. Reading matches keys against fixed
 * options and requires conversationId, while the other two fields fall back to empty strings.
 * Writing always emits all three keys in a fixed order.
 */
package zendesk.messaging.android.internal.conversationslistscreen.conversation.cache

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ConversationsListUIPersistenceItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ConversationsListUIPersistenceItem>() {
    /**
     * The position of each name here is the index that selectName returns, so reordering these
     * strings would change which variable receives which value.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("conversationId", "participantName", "avatarUrl")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "conversationId")

    override fun fromJson(reader: JsonReader): ConversationsListUIPersistenceItem {
        var conversationId: String? = null
        var participantName: String? = null
        var avatarUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any known key throws, whereas an absent key is fatal
                // only for conversationId.
                0 ->
                    conversationId =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("conversationId", "conversationId",
                                reader)

                1 -> participantName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("participantName", "participantName", reader)
                2 -> avatarUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("avatarUrl", "avatarUrl", reader)

                -1 -> {
                    // Keys that are not in options give -1, and both the name and its value are
                    // skipped, so extra fields are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"conversationId":"c1"} builds an item whose participantName and avatarUrl
        // are both "", while an object with no conversationId fails with a missing-property error.
        return ConversationsListUIPersistenceItem(
            conversationId = conversationId
                ?: throw Util.missingProperty("conversationId", "conversationId", reader),
            participantName = participantName ?: "",
            avatarUrl = avatarUrl ?: ""
        )
    }

    override fun toJson(writer: JsonWriter, value: ConversationsListUIPersistenceItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("conversationId")
        stringAdapter.toJson(writer, value.conversationId)
        writer.name("participantName")
        stringAdapter.toJson(writer, value.participantName)
        writer.name("avatarUrl")
        stringAdapter.toJson(writer, value.avatarUrl)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(56) {
            append("GeneratedJsonAdapter(").append("ConversationsListUIPersistenceItem")
                .append(')')
        }
}
