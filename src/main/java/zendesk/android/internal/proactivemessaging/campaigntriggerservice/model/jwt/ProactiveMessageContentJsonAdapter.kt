/*
 * Maps ProactiveMessageContent to and from a JSON object whose only recognized field is text.
 * fromJson loops over the object's names, stores text when matched, and discards unknown names
 * with their values, so extra fields in the payload are tolerated. A duplicate text key leaves the
 * later value. toJson refuses a null value and writes an object with only the text field.
 */
package zendesk.android.internal.proactivemessaging.campaigntriggerservice.model.jwt

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProactiveMessageContentJsonAdapter(moshi: Moshi) : JsonAdapter<ProactiveMessageContent>() {
    private val options: JsonReader.Options = JsonReader.Options.of("text")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "text")
    public override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("ProactiveMessageContent").append(')')
    }

    public override fun fromJson(reader: JsonReader): ProactiveMessageContent {
        var text: String? = null
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Null values are rejected here rather than stored, so the later missing check
                    // fires only when the key never appeared.
                    text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
                }
            }
        }
        reader.endObject()
        return ProactiveMessageContent(
            text = text ?: throw Util.missingProperty("text", "text", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, `value`: ProactiveMessageContent?) {
        if (`value` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        stringAdapter.toJson(writer, `value`.text)
        writer.endObject()
    }
}
