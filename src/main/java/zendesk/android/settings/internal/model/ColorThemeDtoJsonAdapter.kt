/*
 * Reads and writes the JSON form of ColorThemeDto with nineteen snake_case colour keys, each held
 * as a string. The options table fixes each key's index, and fromJson dispatches on that index. It
 * fills one local per key, rejects explicit nulls at once, and checks for absent keys only after
 * the whole object is read. toJson writes the same nineteen keys in the same order, so the options
 * list, the when branches, the constructor call and the writer calls must be kept in step when a
 * colour is added or renamed.
 */
package zendesk.android.settings.internal.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

/**
 * The Moshi instance is used only during construction, to obtain the shared string adapter.
 */
internal class ColorThemeDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ColorThemeDto>() {
    /**
     * The position of each name is the index that selectName returns. For example, "message_color"
     * is 2 and "on_action_background_color" is 18. Reordering this list without renumbering the
     * when branches would send values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "primary_color", "on_primary_color", "message_color",
        "on_message_color", "action_color", "on_action_color",
        "inbound_message_color", "system_message_color", "background_color",
        "on_background_color", "elevated_color", "notify_color",
        "success_color", "danger_color", "on_danger_color",
        "disabled_color", "icon_color", "action_background_color",
        "on_action_background_color",
    )

    /**
     * A single String adapter serves all nineteen fields, both when reading and when writing.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "primaryColor")

    /**
     * Each local starts as null and means "key not seen yet". If a key appears twice, the later
     * value overwrites the earlier one.
     */
    public override fun fromJson(reader: JsonReader): ColorThemeDto {
        var primaryColor: String? = null
        var onPrimaryColor: String? = null
        var messageColor: String? = null
        var onMessageColor: String? = null
        var actionColor: String? = null
        var onActionColor: String? = null
        var inboundMessageColor: String? = null
        var systemMessageColor: String? = null
        var backgroundColor: String? = null
        var onBackgroundColor: String? = null
        var elevatedColor: String? = null
        var notifyColor: String? = null
        var successColor: String? = null
        var dangerColor: String? = null
        var onDangerColor: String? = null
        var disabledColor: String? = null
        var iconColor: String? = null
        var actionBackgroundColor: String? = null
        var onActionBackgroundColor: String? = null
        // The reader must be positioned at an object. After the loop, endObject consumes the
        // closing brace so the caller's reader is left just past this object.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName consumes a known name and returns its index. For a name not in options it
            // returns -1 and leaves that name unconsumed.
            when (reader.selectName(options)) {
                // An explicit JSON null, as in {"primary_color": null}, fails here at once. It is
                // not treated as a missing key.
                0 -> primaryColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("primaryColor", "primary_color", reader)
                1 -> onPrimaryColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("onPrimaryColor", "on_primary_color", reader)
                2 -> messageColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("messageColor", "message_color", reader)
                3 -> onMessageColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("onMessageColor", "on_message_color", reader)
                4 -> actionColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("actionColor", "action_color", reader)
                5 -> onActionColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("onActionColor", "on_action_color", reader)
                6 -> inboundMessageColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("inboundMessageColor", "inbound_message_color",
                        reader)
                7 -> systemMessageColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("systemMessageColor", "system_message_color",
                        reader)
                8 -> backgroundColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("backgroundColor", "background_color", reader)
                9 -> onBackgroundColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("onBackgroundColor", "on_background_color", reader)
                10 -> elevatedColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("elevatedColor", "elevated_color", reader)
                11 -> notifyColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("notifyColor", "notify_color", reader)
                12 -> successColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("successColor", "success_color", reader)
                13 -> dangerColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("dangerColor", "danger_color", reader)
                14 -> onDangerColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("onDangerColor", "on_danger_color", reader)
                15 -> disabledColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("disabledColor", "disabled_color", reader)
                16 -> iconColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("iconColor", "icon_color", reader)
                17 -> actionBackgroundColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("actionBackgroundColor", "action_background_color",
                        reader)
                18 -> onActionBackgroundColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("onActionBackgroundColor", "on_action_background_color",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName drops the unmatched name, and skipValue then discards its whole
                    // value, including any nested object or array. This keeps the reader aligned
                    // on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in argument order, so an empty object {} fails with the error
        // for primaryColor first. Any absent key makes the whole parse fail; there are no
        // defaults.
        return ColorThemeDto(
            primaryColor = primaryColor ?: throw Util.missingProperty("primaryColor",
                "primary_color", reader),
            onPrimaryColor = onPrimaryColor ?: throw Util.missingProperty("onPrimaryColor",
                "on_primary_color", reader),
            messageColor = messageColor ?: throw Util.missingProperty("messageColor",
                "message_color", reader),
            onMessageColor = onMessageColor ?: throw Util.missingProperty("onMessageColor",
                "on_message_color", reader),
            actionColor = actionColor ?: throw Util.missingProperty("actionColor",
                "action_color", reader),
            onActionColor = onActionColor ?: throw Util.missingProperty("onActionColor",
                "on_action_color", reader),
            inboundMessageColor = inboundMessageColor ?: throw Util.missingProperty("inboundMessageColor",
                "inbound_message_color", reader),
            systemMessageColor = systemMessageColor ?: throw Util.missingProperty("systemMessageColor",
                "system_message_color", reader),
            backgroundColor = backgroundColor ?: throw Util.missingProperty("backgroundColor",
                "background_color", reader),
            onBackgroundColor = onBackgroundColor ?: throw Util.missingProperty("onBackgroundColor",
                "on_background_color", reader),
            elevatedColor = elevatedColor ?: throw Util.missingProperty("elevatedColor",
                "elevated_color", reader),
            notifyColor = notifyColor ?: throw Util.missingProperty("notifyColor",
                "notify_color", reader),
            successColor = successColor ?: throw Util.missingProperty("successColor",
                "success_color", reader),
            dangerColor = dangerColor ?: throw Util.missingProperty("dangerColor",
                "danger_color", reader),
            onDangerColor = onDangerColor ?: throw Util.missingProperty("onDangerColor",
                "on_danger_color", reader),
            disabledColor = disabledColor ?: throw Util.missingProperty("disabledColor",
                "disabled_color", reader),
            iconColor = iconColor ?: throw Util.missingProperty("iconColor", "icon_color",
                reader),
            actionBackgroundColor = actionBackgroundColor ?: throw Util.missingProperty("actionBackgroundColor",
                "action_background_color", reader),
            onActionBackgroundColor = onActionBackgroundColor ?: throw Util.missingProperty("onActionBackgroundColor",
                "on_action_background_color", reader)
        )
    }

    /**
     * Output follows the call order below, which matches the options order. Every key is always
     * written, because each property is passed straight to the string adapter.
     */
    public override fun toJson(writer: JsonWriter, value_: ColorThemeDto?) {
        // A null value is rejected rather than written as JSON null. Nullable values have to go
        // through nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("primary_color")
        stringAdapter.toJson(writer, value_.primaryColor)
        writer.name("on_primary_color")
        stringAdapter.toJson(writer, value_.onPrimaryColor)
        writer.name("message_color")
        stringAdapter.toJson(writer, value_.messageColor)
        writer.name("on_message_color")
        stringAdapter.toJson(writer, value_.onMessageColor)
        writer.name("action_color")
        stringAdapter.toJson(writer, value_.actionColor)
        writer.name("on_action_color")
        stringAdapter.toJson(writer, value_.onActionColor)
        writer.name("inbound_message_color")
        stringAdapter.toJson(writer, value_.inboundMessageColor)
        writer.name("system_message_color")
        stringAdapter.toJson(writer, value_.systemMessageColor)
        writer.name("background_color")
        stringAdapter.toJson(writer, value_.backgroundColor)
        writer.name("on_background_color")
        stringAdapter.toJson(writer, value_.onBackgroundColor)
        writer.name("elevated_color")
        stringAdapter.toJson(writer, value_.elevatedColor)
        writer.name("notify_color")
        stringAdapter.toJson(writer, value_.notifyColor)
        writer.name("success_color")
        stringAdapter.toJson(writer, value_.successColor)
        writer.name("danger_color")
        stringAdapter.toJson(writer, value_.dangerColor)
        writer.name("on_danger_color")
        stringAdapter.toJson(writer, value_.onDangerColor)
        writer.name("disabled_color")
        stringAdapter.toJson(writer, value_.disabledColor)
        writer.name("icon_color")
        stringAdapter.toJson(writer, value_.iconColor)
        writer.name("action_background_color")
        stringAdapter.toJson(writer, value_.actionBackgroundColor)
        writer.name("on_action_background_color")
        stringAdapter.toJson(writer, value_.onActionBackgroundColor)
        writer.endObject()
    }

    /**
     * The capacity of 35 equals the final length: 21 characters for "GeneratedJsonAdapter(", 13
     * for "ColorThemeDto" and 1 for ")".
     */
    public override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("ColorThemeDto").append(')')
    }
}
