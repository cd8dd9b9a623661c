/*
 * Converts UpdateConversationRequestDto to and from JSON objects with "client" and "metadata"
 * keys, handing each value to a Moshi adapter built in the constructor. fromJson records in a
 * bitmask which optional properties appeared, then calls either the primary constructor or a
 * cached reflective constructor that fills in Kotlin defaults for absent ones. toJson always
 * writes both names, in the same fixed order.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class UpdateConversationRequestDtoJsonAdapter(moshi: Moshi) :
    JsonAdapter<UpdateConversationRequestDto>() {
    /**
     * Index 0 is client and index 1 is metadata, and the when branches in fromJson depend on this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("client", "metadata")

    private val clientDtoAdapter: JsonAdapter<ClientDto> = moshi.adapter<ClientDto>(ClientDto::class.java, emptySet(), "client")
    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>?> = moshi.adapter<Map<String, Any?>?>(
        Types.newParameterizedType(
            MutableMap::class.java, String::class.java,
            Any::class.java
        ),
        emptySet(), "metadata"
    )

    @Volatile
    private var constructorRef: Constructor<UpdateConversationRequestDto>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "UpdateConversationRequestDto" + ')'
    }

    override fun fromJson(reader: JsonReader): UpdateConversationRequestDto {
        var client: ClientDto? = null
        var metadata: Map<String, Any?>? = null
        var mask0: Int
        reader.beginObject()
        // All bits start set, and reading metadata clears bit 1, so a bit that is still set means
        // that value was absent and its default must be used.
        mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    client = clientDtoAdapter.fromJson(reader)
                    // A JSON null for client is rejected here, while a missing client key is
                    // rejected after the loop.
                    if (client == null) {
                        throw Util.unexpectedNull("client", "client", reader)
                    }
                }
                1 -> {
                    metadata = mapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"client":{...},"metadata":null} clears bit 1, so the mask matches and metadata
        // stays null, while {"client":{...}} leaves the mask at -1 and takes the else branch.
        if (mask0 == 0xfffffffd.toInt()) {
            return UpdateConversationRequestDto(
                client = client ?: throw Util.missingProperty("client", "client", reader),
                metadata = metadata
            )
        } else {
            // The constructor is looked up only on first use and then reused from constructorRef.
            val localConstructor: Constructor<UpdateConversationRequestDto> =
                this.constructorRef ?: UpdateConversationRequestDto::class.java.getDeclaredConstructor(
                    ClientDto::class.java, MutableMap::class.java,
                    Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The mask and the null marker are the trailing parameters of Kotlin's
            // default-argument constructor, which gives metadata its null default here.
            return localConstructor.newInstance(
                client ?: throw Util.missingProperty("client", "client", reader),
                metadata,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: UpdateConversationRequestDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("client")
        clientDtoAdapter.toJson(writer, value.client)
        writer.name("metadata")
        mapOfStringAnyAdapter.toJson(writer, value.metadata)
        writer.endObject()
    }
}
