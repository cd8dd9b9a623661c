/*
 * Converts AttachmentDto to and from JSON with Moshi's streaming reader and writer. The
 * constructor builds the key table and the delegate adapters once, and both directions reuse them.
 * fromJson matches each key to its index in the table, hands the value to a delegate adapter and
 * keeps it in a local, then builds the object after the closing brace, failing if article_id or id
 * is missing or null. toJson names the same twelve keys in the same order and lets the delegates
 * write each value.
 */
package zendesk.guidekit.android.internal.rest.model

import moshi.JsonAdapter
import moshi.JsonReader
import moshi.JsonWriter
import moshi.Moshi
import moshiutil.Util
import java.time.LocalDateTime

internal class AttachmentDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AttachmentDto>() {
    /**
     * selectName returns a name's position in this list, so each index must match its branch in
     * fromJson; for example "id" is 8 and "url" is 11, and reordering names means renumbering
     * those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "article_id", "content_type", "content_url", "created_at", "display_file_name",
        "file_name", "relative_path", "updated_at", "id", "inline", "size",
        "url"
    )

    /**
     * Shared by articleId and id; each use in fromJson still guards against a null result.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.java,
        emptySet(),
        "articleId"
    )

    /**
     * Reused for all six string properties.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "contentType"
    )

    /**
     * LocalDateTime is not one of Moshi's built-in types, so the Moshi instance passed in must be
     * able to supply an adapter for it.
     */
    private val localDateTimeAdapter: JsonAdapter<LocalDateTime?> = moshi.adapter(
        LocalDateTime::class.java,
        emptySet(),
        "createdAt"
    )

    /**
     * javaObjectType gives the boxed java.lang.Boolean, so a missing or null inline can be carried
     * as null.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "inline"
    )

    /**
     * Kept apart from longAdapter: it uses the boxed Long type so size can be null, while
     * articleId and id stay non-null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(),
        "size"
    )

    /**
     * Reads exactly one JSON object; if a key appears twice, the later value overwrites the
     * earlier one.
     */
    override fun fromJson(reader: JsonReader): AttachmentDto {
        reader.beginObject()
        // Null here means "not seen yet"; only articleId and id are checked for that after the
        // loop.
        var articleId: Long? = null
        var contentType: String? = null
        var contentUrl: String? = null
        var createdAt: LocalDateTime? = null
        var displayFileName: String? = null
        var fileName: String? = null
        var relativePath: String? = null
        var updatedAt: LocalDateTime? = null
        var id: Long? = null
        var inline: Boolean? = null
        var size: Long? = null
        var url: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails here, naming both the property and the JSON key;
                    // a key that is absent is caught later by missingProperty.
                    articleId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("articleId", "article_id", reader)
                }

                1 -> contentType = stringAdapter.fromJson(reader)
                2 -> contentUrl = stringAdapter.fromJson(reader)
                3 -> createdAt = localDateTimeAdapter.fromJson(reader)
                4 -> displayFileName = stringAdapter.fromJson(reader)
                5 -> fileName = stringAdapter.fromJson(reader)
                6 -> relativePath = stringAdapter.fromJson(reader)
                7 -> updatedAt = localDateTimeAdapter.fromJson(reader)
                // Same rule as article_id: null fails at once, absence fails when the object is
                // built.
                8 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                9 -> inline = booleanAdapter.fromJson(reader)
                10 -> size = nullableLongAdapter.fromJson(reader)
                11 -> url = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown property: skip its name and value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The whole object, including skipped unknown keys, is consumed before any
        // missing-property check runs.
        reader.endObject()
        // Example: {"article_id":5,"id":9} gives articleId 5, id 9 and every other field null;
        // {"id":9} alone throws for articleId.
        return AttachmentDto(
            articleId = articleId ?: throw Util.missingProperty("articleId", "article_id", reader),
            contentType = contentType,
            contentUrl = contentUrl,
            createdAt = createdAt,
            displayFileName = displayFileName,
            fileName = fileName,
            relativePath = relativePath,
            updatedAt = updatedAt,
            id = id ?: throw Util.missingProperty("id", "id", reader),
            inline = inline,
            size = size,
            url = url
        )
    }

    /**
     * Null input is rejected; callers that need to write null must wrap the adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: AttachmentDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Key order matches the options table; how null values appear in the output is left to the
        // writer and the delegate adapters.
        writer.beginObject()
        writer.name("article_id")
        longAdapter.toJson(writer, value_.articleId)
        writer.name("content_type")
        stringAdapter.toJson(writer, value_.contentType)
        writer.name("content_url")
        stringAdapter.toJson(writer, value_.contentUrl)
        writer.name("created_at")
        localDateTimeAdapter.toJson(writer, value_.createdAt)
        writer.name("display_file_name")
        stringAdapter.toJson(writer, value_.displayFileName)
        writer.name("file_name")
        stringAdapter.toJson(writer, value_.fileName)
        writer.name("relative_path")
        stringAdapter.toJson(writer, value_.relativePath)
        writer.name("updated_at")
        localDateTimeAdapter.toJson(writer, value_.updatedAt)
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("inline")
        booleanAdapter.toJson(writer, value_.inline)
        writer.name("size")
        nullableLongAdapter.toJson(writer, value_.size)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }

    /**
     * The capacity 35 is the length of "GeneratedJsonAdapter(AttachmentDto)": 21 + 13 + 1
     * characters.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("AttachmentDto").append(')')
    }
}
