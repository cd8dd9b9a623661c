/*
 * Converts AttachmentResponseDto to and from a JSON object with the single key
 * article_attachments. The array itself is handed to a list adapter that Moshi builds for
 * List<AttachmentDto>, so each element goes through the AttachmentDto adapter.
 */
package zendesk.guidekit.android.internal.rest.model

import moshi.JsonAdapter
import moshi.JsonReader
import moshi.JsonWriter
import moshi.Moshi
import moshi.Types

internal class AttachmentResponseDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AttachmentResponseDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("article_attachments")

    /**
     * The element type is given as a runtime parameterized type because a List class literal
     * cannot carry its type argument.
     */
    private val listOfAttachmentDtoAdapter: JsonAdapter<List<AttachmentDto?>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                AttachmentDto::class.java
            ),
            emptySet(),
            "articleAttachments"
        )

    override fun fromJson(reader: JsonReader): AttachmentResponseDto {
        reader.beginObject()
        var articleAttachments: List<AttachmentDto?>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The key is optional: {} or an explicit null leaves articleAttachments null
                // instead of failing.
                0 -> articleAttachments = listOfAttachmentDtoAdapter.fromJson(reader)
                -1 -> {
                    // Unknown property: skip its name and value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AttachmentResponseDto(articleAttachments = articleAttachments)
    }

    override fun toJson(writer: JsonWriter, value_: AttachmentResponseDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("article_attachments")
        listOfAttachmentDtoAdapter.toJson(writer, value_.articleAttachments)
        writer.endObject()
    }

    /**
     * The capacity 43 is 21 + 21 + 1, the length of "GeneratedJsonAdapter(AttachmentResponseDto)".
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("AttachmentResponseDto").append(')')
    }
}
