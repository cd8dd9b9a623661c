/*
 * Converts ProactiveMessageAuthor to and from a JSON object holding a single displayName string.
 * Reading walks the object's fields, keeps the last displayName seen, skips any other field, and
 * builds the author once the object closes. Writing emits just that one field. Both directions
 * hand the string itself to a String adapter obtained from the supplied Moshi.
 */
package zendesk.android.internal.proactivemessaging.campaigntriggerservice.model.jwt

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProactiveMessageAuthorJsonAdapter(moshi: Moshi) : JsonAdapter<ProactiveMessageAuthor>() {
    /**
     * Index 0 in this table is displayName; selectName returns -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("displayName")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "displayName")
    public override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("ProactiveMessageAuthor").append(')')
    }

    public override fun fromJson(reader: JsonReader): ProactiveMessageAuthor {
        var displayName: String? = null
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here fails at once, unlike an absent field, which fails only
                    // after the whole object has been read.
                    displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName",
                        "displayName", reader)
                }
            }
        }
        reader.endObject()
        return ProactiveMessageAuthor(
            displayName = displayName ?: throw Util.missingProperty("displayName", "displayName", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, `value`: ProactiveMessageAuthor?) {
        if (`value` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("displayName")
        stringAdapter.toJson(writer, `value`.displayName)
        writer.endObject()
    }
}
