/*
 * Reads and writes a ConversationsResponseDto as a JSON object with five required fields. Each
 * field is handed to its own Moshi adapter, and all five are built once in the constructor.
 * fromJson matches each name by index against the options table and keeps each value in a nullable
 * local. It builds the DTO only after the object closes, so a JSON null throws unexpectedNull and
 * an absent field throws missingProperty. toJson writes the same five names in a fixed order and
 * rejects a null value.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class ConversationsResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ConversationsResponseDto>() {

    /**
     * The order of these names fixes the indices that selectName returns, and the when branches 0
     * to 4 depend on it, so reordering or inserting a name means updating those branches.
     */
    private val options = JsonReader.Options.of(
        "settings",
        "conversations",
        "conversationsPagination",
        "appUser",
        "appUsers"
    )

    private val settingsAdapter: JsonAdapter<UserSettingsDto> =
        moshi.adapter(UserSettingsDto::class.java, emptySet(), "settings")

    /**
     * The parameterized type lets Moshi find the element adapter for List<ConversationDto>; the
     * last argument is only the field name used in error messages.
     */
    private val conversationsAdapter = moshi.adapter<List<ConversationDto>>(
        Types.newParameterizedType(
            List::class.java,
            ConversationDto::class.java
        ),
        emptySet(), "conversations"
    )

    private val conversationsPaginationAdapter: JsonAdapter<ConversationsPaginationDto> = moshi.adapter(
        ConversationsPaginationDto::class.java,
        emptySet(),
        "conversationsPagination"
    )

    private val appUserAdapter: JsonAdapter<AppUserDto> =
        moshi.adapter(AppUserDto::class.java, emptySet(), "appUser")

    /**
     * Decodes an object whose keys are strings and whose values each go through the AppUserDto
     * adapter.
     */
    private val appUsersAdapter = moshi.adapter<Map<String, AppUserDto>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            AppUserDto::class.java
        ), emptySet(), "appUsers"
    )
    override fun fromJson(reader: JsonReader): ConversationsResponseDto {
        reader.beginObject()

        // These locals start as null, so a null after the loop means the name never appeared.
        var settings: UserSettingsDto? = null
        var conversations: List<ConversationDto>? = null
        var conversationsPagination: ConversationsPaginationDto? = null
        var appUser: AppUserDto? = null
        var appUsers: Map<String, AppUserDto>? = null

        // Names may arrive in any order, and if one repeats, the later value overwrites the
        // earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a field that is present is rejected at once rather than treated
                // as absent.
                0 -> settings = settingsAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "settings", "settings", reader
                )
                1 -> conversations = conversationsAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "conversations", "conversations", reader
                )
                2 -> conversationsPagination = conversationsPaginationAdapter.fromJson(reader)
                    ?: throw unexpectedNull(
                        "conversationsPagination",
                        "conversationsPagination", reader
                    )
                3 -> appUser = appUserAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "appUser", "appUser", reader
                )
                4 -> appUsers = appUsersAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "appUsers", "appUsers", reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Without also skipping the value, the reader would next meet that value where
                    // it expects a name.
                    reader.skipValue()
                }
            }
        }

        // The closing brace is consumed before the DTO is built, which leaves the reader
        // positioned past this object for the caller.
        reader.endObject()
        // The absent fields are checked in parameter order, so only the first missing one is
        // reported.
        return ConversationsResponseDto(
            settings = settings ?: throw missingProperty("settings", "settings", reader),
            conversations = conversations ?: throw missingProperty("conversations", "conversations", reader),
            conversationsPagination = conversationsPagination ?: throw missingProperty("conversationsPagination", "conversationsPagination", reader),
            appUser = appUser ?: throw missingProperty("appUser", "appUser", reader),
            appUsers = appUsers ?: throw missingProperty("appUsers", "appUsers", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ConversationsResponseDto?) {
        // This adapter never accepts null; wrapping it with nullSafe() handles null before this
        // method is reached.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written unconditionally, so the output always carries all five names in
        // this order.
        writer.beginObject()
        writer.name("settings")
        settingsAdapter.toJson(writer, value_.settings)
        writer.name("conversations")
        conversationsAdapter.toJson(writer, value_.conversations)
        writer.name("conversationsPagination")
        conversationsPaginationAdapter.toJson(writer, value_.conversationsPagination)
        writer.name("appUser")
        appUserAdapter.toJson(writer, value_.appUser)
        writer.name("appUsers")
        appUsersAdapter.toJson(writer, value_.appUsers)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(46) {
            append("GeneratedJsonAdapter(").append("ConversationsResponseDto").append(')')
        }
    }
}
