/*
 * Converts between SendFieldSelectDto and a JSON object with two required string keys, "name" and
 * "label", for Moshi. fromJson streams the object and matches each key against a prebuilt options
 * table, keeping the values in locals. It builds the DTO only after the object closes and both
 * values are present. toJson writes the same two keys in a fixed order, and both directions share
 * one String adapter.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SendFieldSelectDtoJsonAdapter(moshi: Moshi): JsonAdapter<SendFieldSelectDto>() {
  /**
   * The order of this list sets the selectName results: 0 for "name", 1 for "label", and -1 for
   * any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "label")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
      "name")

  override fun toString(): String {
    val stringBuilder = StringBuilder(40)
    stringBuilder.append("GeneratedJsonAdapter(").append("SendFieldSelectDto")
        .append(')')
    return stringBuilder.toString()
  }

  override fun fromJson(reader: JsonReader): SendFieldSelectDto {
    var name: String? = null
    var label: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        // A JSON null for this key throws at once rather than being stored, and a repeated key
        // overwrites the earlier value.
        0 -> name = this.stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("name", "name", reader)
        1 -> label = this.stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("label", "label", reader)
        -1 -> {
          // Unknown name: skip it together with its value
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var result = name
    // A key that never appeared fails here, after the whole object has been consumed; for example
    // {"name":"a"} reaches this point and throws for "label".
    if (result == null) {
      result = throw Util.missingProperty("name", "name", reader)
    }
    var result1 = label
    if (result1 == null) {
      result1 = throw Util.missingProperty("label", "label", reader)
    }
    return SendFieldSelectDto(result, result1)
  }

  override fun toJson(writer: JsonWriter, dto: SendFieldSelectDto?) {
    // A null DTO is rejected instead of being written as JSON null.
    if (dto == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    this.stringAdapter.toJson(writer, dto.name)
    writer.name("label")
    this.stringAdapter.toJson(writer, dto.label)
    writer.endObject()
  }
}
