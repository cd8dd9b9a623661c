/*
 * Converts StoredForm to and from a JSON object with the keys formId and fields, handing each
 * value to a String adapter or an Int-keyed map adapter obtained from the given Moshi. fromJson
 * accepts the keys in any order, skips unknown keys and rejects a JSON null for either key. A
 * missing formId fails, while a missing fields switches to a reflective constructor so the class
 * default empty map is used.
 */
package zendesk.messaging.android.internal.conversationscreen.cache

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class StoredFormJsonAdapter(moshi: Moshi) : JsonAdapter<StoredForm>() {
    @OptIn(ExperimentalStdlibApi::class)
    private val options: JsonReader.Options = JsonReader.Options.of("formId", "fields")

    @OptIn(ExperimentalStdlibApi::class)
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "formId")

    @OptIn(ExperimentalStdlibApi::class)
    private val fieldsAdapter: JsonAdapter<MutableMap<Int, String?>> =
        moshi.adapter(Types.newParameterizedType(MutableMap::class.java, Int::class.javaObjectType,
            String::class.java), emptySet(), "fields")

    /**
     * Filled on first use and reused afterwards; Volatile makes the stored reference visible to
     * other threads, and two threads racing here only repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<StoredForm>? = null

    @OptIn(ExperimentalStdlibApi::class)
    override fun fromJson(reader: JsonReader): StoredForm {
        var formId: String? = null
        var fields: MutableMap<Int, String?>? = null
        // Starts with every bit set; reading fields clears one bit, so the final value shows
        // whether fields appeared in the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> formId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("formId", "formId", reader)
                1 -> {
                    fields = fieldsAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("fields", "fields", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Equal only when fields was read, so the plain constructor receives a non-null map.
        if (mask0 == 0xfffffffd.toInt()) {
            return StoredForm(
                formId = formId ?: throw Util.missingProperty("formId", "formId", reader),
                fields = fields as MutableMap<Int, String?>
            )
        } else {
            // When fields was absent, its bit is still set in mask0 and a null map is passed,
            // which makes the constructor use the class default empty map.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    StoredForm::class.java.getDeclaredConstructor(String::class.java,
                            MutableMap::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }

            return localConstructor.newInstance(
                formId ?: throw Util.missingProperty("formId", "formId", reader),
                fields,
                mask0,
                null
            )
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun toJson(writer: JsonWriter, value: StoredForm?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Both keys are always written, so reading this output back takes the plain-constructor
        // branch.
        writer.beginObject()
        writer.name("formId")
        stringAdapter.toJson(writer, value.formId)
        writer.name("fields")
        fieldsAdapter.toJson(writer, value.fields)
        writer.endObject()
    }

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("StoredForm").append(')')
    }
}
