/*
 * Converts SurvivingAppUserDTO to and from a JSON object whose _id key maps to the id property,
 * alongside userId. One String adapter serves both fields. Parsing accepts the keys in any order,
 * skips unknown ones and requires both keys to be present and non-null. Writing emits _id first,
 * then userId.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SurvivingAppUserDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SurvivingAppUserDTO>() {
    /**
     * Index 0 is _id and index 1 is userId, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("_id", "userId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "id")

    /**
     * Errors name both the Kotlin property and the JSON key, so a missing _id reports the property
     * id and the key _id.
     */
    public override fun fromJson(reader: JsonReader): SurvivingAppUserDTO {
        var id: String? = null
        var userId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> id = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "_id", reader)
                1 -> userId = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId",
                        reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SurvivingAppUserDTO(
                id = id ?: throw Util.missingProperty("id", "_id", reader),
                userId = userId ?: throw Util.missingProperty("userId", "userId", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: SurvivingAppUserDTO?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("_id")
        this.stringAdapter.toJson(writer, value_.id)
        writer.name("userId")
        this.stringAdapter.toJson(writer, value_.userId)
        writer.endObject()
    }

    /**
     * The capacity of 41 equals the final length: 20 + 1 + 19 + 1.
     */
    public override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter")
        append('(')
        append("SurvivingAppUserDTO")
        append(')')
    }
}
