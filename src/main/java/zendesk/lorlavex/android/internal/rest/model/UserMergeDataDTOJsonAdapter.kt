/*
 * Converts UserMergeDataDTO to and from a JSON object with the keys survivingAppUser and reason,
 * and hands each value to an adapter taken from the supplied Moshi. When reading, it gathers both
 * fields into nullable locals while scanning the keys in any order. It builds the DTO only after
 * the object is closed. When writing, it emits both keys in a fixed order.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

internal class UserMergeDataDTOJsonAdapter(moshi: Moshi) : JsonAdapter<UserMergeDataDTO>() {
  private val options: JsonReader.Options = JsonReader.Options.of("survivingAppUser", "reason")

  private val survivingAppUserAdapter: JsonAdapter<SurvivingAppUserDTO> =
      moshi.adapter<SurvivingAppUserDTO>(SurvivingAppUserDTO::class.java, emptySet(),
      "survivingAppUser")

  private val reasonAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "reason")

  override fun fromJson(reader: JsonReader): UserMergeDataDTO {
    var survivingAppUser: SurvivingAppUserDTO? = null
    var reason: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns an index into options, so 0 means survivingAppUser, 1 means reason, and
      // -1 means any other key.
      when (reader.selectName(options)) {
        // An explicit JSON null fails here, before the missing-key check below.
        0 -> survivingAppUser = survivingAppUserAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("survivingAppUser",
            "survivingAppUser", reader)
        1 -> reason = reasonAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reason",
            "reason", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key absent from the object throws missingProperty, and a repeated key keeps its last
    // value.
    return UserMergeDataDTO(
        survivingAppUser = survivingAppUser ?: throw
            Util.missingProperty("survivingAppUser",
            "survivingAppUser", reader),
        reason = reason ?: throw Util.missingProperty("reason", "reason",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: UserMergeDataDTO?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("survivingAppUser")
    survivingAppUserAdapter.toJson(writer, value.survivingAppUser)
    writer.name("reason")
    reasonAdapter.toJson(writer, value.reason)
    writer.endObject()
  }

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("UserMergeDataDTO").append(')') }
}
