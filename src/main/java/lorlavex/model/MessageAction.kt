/*
 * Models the kinds of action a message can carry as a closed, serializable hierarchy. Each
 * subclass passes a fixed MessageActionType to the base constructor, so the type tag always
 * matches the subclass. Each subclass also implements MetadataContainer with a metadata map that
 * defaults to empty. With kotlinx.serialization, the SerialName on each subclass is what tells the
 * variants apart when a MessageAction is encoded polymorphically.
 */
package lorlavex.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("zendesk.lorlavex.android.model.MessageAction")
sealed class MessageAction(val messageActionType: MessageActionType) {
    /**
     * Each variant supplies id through its own constructor parameter.
     */
    abstract val id: String

    /**
     * Metadata values are typed Any and marked Contextual, so encoding them needs a serializer for
     * their runtime type in the serializers module.
     */
    @Serializable
    @SerialName("reply")
    data class Reply(
        override val id: String,
        override val metadata: Map<String, @Contextual Any> = emptyMap(),
        val text: String,
        val iconUrl: String?,
        val payload: String,
    ): MessageAction(MessageActionType.REPLY), MetadataContainer

    /**
     * The amount is a Long kept beside a separate currency string; nothing here converts or checks
     * either one.
     */
    @Serializable
    @SerialName("buy")
    data class Buy(
        override val id: String,
        override val metadata: Map<String, @Contextual Any> = emptyMap(),
        val text: String,
        val uri: String,
        val amount: Long,
        val currency: String,
        val state: BuyState,
    ): MessageAction(MessageActionType.BUY), MetadataContainer

    /**
     * Share carries only the id and metadata that every variant has.
     */
    @Serializable
    @SerialName("share")
    data class Share(
        override val id: String,
        override val metadata: Map<String, @Contextual Any> = emptyMap(),
    ): MessageAction(MessageActionType.SHARE), MetadataContainer

    @Serializable
    @SerialName("postback")
    data class Postback(
        override val id: String,
        override val metadata: Map<String, @Contextual Any> = emptyMap(),
        val text: String,
        val payload: String,
        val isLoading: Boolean,
    ): MessageAction(MessageActionType.POSTBACK), MetadataContainer

    @Serializable
    @SerialName("link")
    data class Link(
        override val id: String,
        override val metadata: Map<String, @Contextual Any> = emptyMap(),
        val text: String,
        val uri: String,
        val default: Boolean,
        val sourceType: SourceType,
    ): MessageAction(MessageActionType.LINK), MetadataContainer

    /**
     * Compared with Link, WebView adds fallback, openOnReceive and a CardType size.
     */
    @Serializable
    @SerialName("webview")
    data class WebView(
        override val id: String,
        override val metadata: Map<String, @Contextual Any> = emptyMap(),
        val text: String,
        val uri: String,
        val fallback: String,
        val default: Boolean,
        val openOnReceive: Boolean,
        val size: CardType,
        val sourceType: SourceType,
    ): MessageAction(MessageActionType.WEBVIEW), MetadataContainer

    @Serializable
    @SerialName("locationRequest")
    data class LocationRequest(
        override val id: String,
        override val metadata: Map<String, @Contextual Any> = emptyMap(),
        val text: String,
    ): MessageAction(MessageActionType.LOCATION_REQUEST), MetadataContainer
}
