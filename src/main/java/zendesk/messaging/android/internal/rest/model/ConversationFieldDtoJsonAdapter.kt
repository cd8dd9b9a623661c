/*
 * Converts ConversationFieldDto to and from JSON with Moshi, handing each value to a typed adapter
 * created once when the adapter is constructed. Reading matches keys by their position in a fixed
 * table and records in a bit mask which properties with defaults were present. It then builds the
 * object through the plain constructor or, when a default is needed, through a defaults
 * constructor that is found by reflection and cached. Writing names the four keys in a fixed
 * order.
 */
package zendesk.messaging.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION", "UNCHECKED_CAST", "USELESS_CAST")
internal class ConversationFieldDtoJsonAdapter(moshi: Moshi) :
  JsonAdapter<ConversationFieldDto>() {
    /**
     * selectName returns an index into this table, so its order must match the when branches 0 to
     * 3 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "options",
        "regexp_for_validation")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "options")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "regexp")

    /**
     * Filled in on the first read that needs a default; concurrent first reads may each look it up
     * and store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ConversationFieldDto>? = null

    override fun fromJson(reader: JsonReader): ConversationFieldDto {
        // Starts with every bit set; clearing bit 2 marks options as read and clearing bit 3 marks
        // regexp as read.
        var mask0 = -1
        var id: Long? = null
        var type: String? = null
        var options: List<String>? = null
        var regexp: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are consumed together with their values and ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for id fails here, while a missing key fails later in
                    // missingProperty.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                }
                1 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                        "type", reader)
                }
                2 -> {
                    // Even a JSON null clears the bit, so null is passed as read rather than taken
                    // from the default.
                    options = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000004).inv()
                }
                3 -> {
                    regexp = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000008).inv()
                }
            }
        }
        reader.endObject()

        // The mask equals 0xfffffff3 only when bits 2 and 3 were both cleared; with only options
        // read it is 0xfffffff7, so the else branch fills regexp from its default.
        return if (mask0 == 0xfffffff3.toInt()) {
            ConversationFieldDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            options = options,
            regexp = regexp
            )
        } else {
            var constructorLocal = this.constructorRef
            if (constructorLocal == null) {
              // Finds the constructor that takes the four properties plus the mask int and a
              // marker parameter.
              constructorLocal = ConversationFieldDto::class.java.getDeclaredConstructor(
                      Long::class.javaPrimitiveType, String::class.java,
                      List::class.java, String::class.java, Int::class.javaPrimitiveType,
                      Util.DEFAULT_CONSTRUCTOR_MARKER)
              constructorRef = constructorLocal
            }
            // The trailing null fills the marker parameter.
            constructorLocal!!.newInstance(
              id ?: throw Util.missingProperty("id", "id", reader),
              type ?: throw Util.missingProperty("type", "type", reader),
              options,
              regexp,
              mask0,
              null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ConversationFieldDto?) {
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)

        writer.name("type")
        stringAdapter.toJson(writer, value.type)

        writer.name("options")
        nullableListOfStringAdapter.toJson(writer, value.options)

        writer.name("regexp_for_validation")
        nullableStringAdapter.toJson(writer, value.regexp)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ConversationFieldDto)"
    }
}
