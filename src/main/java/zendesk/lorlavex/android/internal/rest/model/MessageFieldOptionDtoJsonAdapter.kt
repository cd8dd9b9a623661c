package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** ktlint-disable */
/** This file is generated, do not edit. */
internal class MessageFieldOptionDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MessageFieldOptionDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "label")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  override fun toString(): String = "GeneratedJsonAdapter(${"MessageFieldOptionDto"})"

  override fun toJson(writer: JsonWriter, value_: MessageFieldOptionDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)

    writer.name("label")
    stringAdapter.toJson(writer, value_.label)

    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): MessageFieldOptionDto {
    var name: String? = null
    var label: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        1 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MessageFieldOptionDto(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        label = label ?: throw Util.missingProperty("label", "label", reader)
    )
  }
}
