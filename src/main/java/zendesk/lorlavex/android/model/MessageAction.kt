package zendesk.lorlavex.android.model

import action.ActionState
import moshi.JsonClass

/**
 * Actions that can be presented to the user.
 * Actions are denoted by an [id] and a [type].
 */
sealed class MessageAction(val type: MessageActionType) {

    /**
     * Each subclass declares id in its own primary constructor, so it is part of that data class's
     * equals, hashCode and copy. The type, by contrast, is fixed by each subclass in its call to
     * the superclass constructor, so it is not a data class component and copy cannot change it.
     */
    abstract val id: String

    /**
     * @param id ID of the message action.
     * @param metadata Arbitrary key-value business data.
     * @param text Human readable text to use when rendering
     */

    @JsonClass(generateAdapter = true)
    data class LocationRequest(
            override val id: String,
            val metadata: Map<String, Any> = emptyMap(),
            val text: String
    ) : MessageAction(MessageActionType.LOCATION_REQUEST)

    /**
     * @param id ID of the message action.
     * @param metadata Arbitrary key-value business data.
     */

    @JsonClass(generateAdapter = true)
    data class Share(
            override val id: String,
            val metadata: Map<String, Any> = emptyMap()
    ) : MessageAction(MessageActionType.SHARE)

    /**
     * @param id message action id
     * @param metadata Arbitrary key-value business data.
     * @param text Human readable text to use when rendering
     * @param uri url to open
     * @param amount amount of the purchase
     * @param currency currency of the amount
     * @param state current state of the message action.
     */

    @JsonClass(generateAdapter = true)
    data class Buy(
            override val id: String,
            val metadata: Map<String, Any> = emptyMap(),
            val text: String,
            val uri: String,
            val amount: Long,
            val currency: String,
            val state: ActionState
    ) : MessageAction(MessageActionType.BUY)

    /**
     * @param id message action id
     * @param metadata Arbitrary key-value business data.
     * @param text Human readable text to use when rendering
     * @param uri url to open
     * @param fallback fallback url
     * @param default whether this is the default action
     */

    @JsonClass(generateAdapter = true)
    data class WebView(
            override val id: String,
            val metadata: Map<String, Any> = emptyMap(),
            val text: String,
            val uri: String,
            val fallback: String,
            val default: Boolean
    ) : MessageAction(MessageActionType.WEBVIEW)

    /**
     * @param id message action id
     * @param metadata Arbitrary key-value business data.
     * @param text Human readable text to use when rendering
     * @param uri url to open
     * @param default whether this is the default action
     */

    @JsonClass(generateAdapter = true)
    data class Link(
            override val id: String,
            val metadata: Map<String, Any> = emptyMap(),
            val text: String,
            val uri: String,
            val default: Boolean
    ) : MessageAction(MessageActionType.LINK)

    /**
     * @param id ID of the message action.
     * @param metadata Arbitrary key-value business data.
     * @param text the Reply text for this action
     * @param iconUrl the iconUrl for this action
     * @param payload payload for the backend
     */

    @JsonClass(generateAdapter = true)
    data class Reply(
            override val id: String,
            val metadata: Map<String, Any> = emptyMap(),
            val text: String,
            val iconUrl: String?,
            val payload: String
    ) : MessageAction(MessageActionType.REPLY)

    /**
     * @param id ID of the message action.
     * @param metadata Arbitrary key-value business data.
     * @param text text to display
     * @param payload payload for the back end
     * @param isLoading when true, this postback has been selected
     */

    @JsonClass(generateAdapter = true)
    data class Postback(
            override val id: String,
            val metadata: Map<String, Any> = emptyMap(),
            val text: String,
            val payload: String,
            val isLoading: Boolean
    ) : MessageAction(MessageActionType.POSTBACK)
}
