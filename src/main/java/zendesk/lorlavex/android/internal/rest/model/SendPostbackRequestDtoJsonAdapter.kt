/*
 * Converts SendPostbackRequestDto to and from a JSON object with the keys author and postback,
 * handing each nested value to the adapter Moshi supplies for its type. Reading accepts the keys
 * in any order and skips unknown keys. It builds the DTO only after the object is closed. Writing
 * emits author first, then postback.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SendPostbackRequestDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SendPostbackRequestDto>() {
    /**
     * The indexes match the when branches in fromJson: 0 is author and 1 is postback.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("author", "postback")

    private val authorAdapter: JsonAdapter<AuthorDto> = moshi.adapter<AuthorDto>(AuthorDto::class.java, emptySet(),
            "author")

    private val postbackAdapter: JsonAdapter<PostbackDto> = moshi.adapter<PostbackDto>(PostbackDto::class.java,
            emptySet(), "postback")

    /**
     * A key that appears twice keeps its last value. A JSON null for either key throws
     * unexpectedNull at once, while an absent key throws missingProperty only after endObject.
     */
    public override fun fromJson(reader: JsonReader): SendPostbackRequestDto {
        var author: AuthorDto? = null
        var postback: PostbackDto? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> author = this.authorAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("author", "author", reader)
                1 -> postback = this.postbackAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("postback", "postback", reader)
                -1 -> {
                    // Unrecognized keys are consumed together with their values so the loop can
                    // move on to the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SendPostbackRequestDto(
                author = author ?: throw Util.missingProperty("author", "author", reader),
                postback = postback ?: throw Util.missingProperty("postback", "postback", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: SendPostbackRequestDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("author")
        this.authorAdapter.toJson(writer, value_.author)
        writer.name("postback")
        this.postbackAdapter.toJson(writer, value_.postback)
        writer.endObject()
    }

    /**
     * The capacity of 44 is the exact length of the result: 20 for GeneratedJsonAdapter, 1 for
     * each parenthesis and 22 for the class name.
     */
    public override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter")
        append('(')
        append("SendPostbackRequestDto")
        append(')')
    }
}
