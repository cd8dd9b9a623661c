/*
 * Reads and writes UserMerge as a JSON object with three string fields. fromJson scans the object
 * once, matches each name against a fixed option table and keeps values in locals. It builds the
 * object only after endObject, and throws when a field was null or absent. toJson writes the
 * fields in a fixed order and rejects a null value, so nullable use needs nullSafe.
 */
package zendesk.lorlavex.android.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserMergeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserMerge>() {
    /**
     * Option indices 0, 1 and 2 follow this order and must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("survivingAppUserId",
            "userId", "reason")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "survivingAppUserId")

    override fun fromJson(reader: JsonReader): UserMerge {
        var survivingAppUserId: String? = null
        var userId: String? = null
        var reason: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a known field throws at once, and a repeated name overwrites, so
                // the last value wins.
                0 -> survivingAppUserId = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("survivingAppUserId", "survivingAppUserId", reader)
                1 -> userId = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("userId", "userId", reader)
                2 -> reason = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("reason", "reason", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A field never seen stays null and throws missingProperty, so an object with only userId
        // and reason fails on survivingAppUserId.
        return UserMerge(
                survivingAppUserId = survivingAppUserId ?: throw Util.missingProperty("survivingAppUserId", "survivingAppUserId", reader),
                userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
                reason = reason ?: throw Util.missingProperty("reason", "reason", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UserMerge?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("survivingAppUserId")
        stringAdapter.toJson(writer, value.survivingAppUserId)
        writer.name("userId")
        stringAdapter.toJson(writer, value.userId)
        writer.name("reason")
        stringAdapter.toJson(writer, value.reason)
        writer.endObject()
    }

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("UserMerge").append(')')
    }
}
