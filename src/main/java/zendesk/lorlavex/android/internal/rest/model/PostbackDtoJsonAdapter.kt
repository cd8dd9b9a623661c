/*
 * Reads and writes PostbackDto as a JSON object with one required string field, actionId. fromJson
 * walks the object's names, keeps the last actionId it sees and skips every other name. toJson
 * writes that single field through the same string adapter.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class PostbackDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PostbackDto>() {
  /**
   * selectName returns 0 for this single option and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("actionId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "actionId")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("PostbackDto").append(')')
    }

  override fun fromJson(reader: JsonReader): PostbackDto {
    var actionId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for actionId fails at once instead of being treated as absent.
        0 -> actionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("actionId",
            "actionId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If no actionId name appeared, reading fails with a missing-property error after the object
    // is closed.
    return PostbackDto(
        actionId = actionId ?: throw Util.missingProperty("actionId", "actionId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: PostbackDto?) {
    // Null input is refused here, so callers that need to write null must wrap the adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("actionId")
    stringAdapter.toJson(writer, value.actionId)
    writer.endObject()
  }
}
