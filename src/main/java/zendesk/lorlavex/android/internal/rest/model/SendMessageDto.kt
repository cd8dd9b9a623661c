/*
 * Models outgoing message bodies as a sealed hierarchy in which each subclass passes a fixed type
 * tag to the base: "text" for Text and "formResponse" for FormResponse. Both subclasses are marked
 * for Moshi adapter generation. They keep their constructor fields private and expose them through
 * explicit getters. Hand-written equals, hashCode and toString cover every constructor field, but
 * the base type tag is not part of them. metadata and payload are optional and default to null.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonClass

/**
 * type has no getter in this code, so callers cannot set or read it; each subclass fixes it when
 * it calls this constructor.
 */
internal sealed class SendMessageDto(private val type: String) {

    @JsonClass(generateAdapter = true)
    class Text(
        private val role: String,
        private val metadata: Map<String, Any>? = null,
        private val payload: String? = null,
        private val text: String
    ) : SendMessageDto("text") {
        fun getMetadata(): Map<String, Any>? = metadata

        fun getPayload(): String? = payload

        fun getRole(): String = role

        fun getText(): String = text

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // The is-check means equality holds only between two Text instances, and only when all
            // four fields are equal.
            if (other !is Text) return false

            if (role != other.role) return false
            if (metadata != other.metadata) return false
            if (payload != other.payload) return false
            if (text != other.text) return false

            return true
        }

        override fun hashCode(): Int {
            // Each field is folded in as 31 * result + hash; for example role "a" (hash 97) with
            // null metadata gives 31 * 97 + 0 = 3007 before payload is added.
            var result = role.hashCode()
            // A null value contributes 0, so two instances with null metadata and otherwise equal
            // fields hash alike, which keeps hashCode consistent with equals.
            result = 31 * result + (metadata?.hashCode() ?: 0)
            result = 31 * result + (payload?.hashCode() ?: 0)
            result = 31 * result + text.hashCode()
            return result
        }

        override fun toString(): String {
            return "Text(role=$role, metadata=$metadata, payload=$payload, text=$text)"
        }
    }

    @JsonClass(generateAdapter = true)
    class FormResponse(
        private val role: String,
        private val metadata: Map<String, Any>? = null,
        private val payload: String? = null,
        private val fields: List<SendFieldResponseDto>,
        private val quotedMessageId: String
    ): SendMessageDto("formResponse") {
        fun getFields(): List<SendFieldResponseDto> = fields

        fun getMetadata(): Map<String, Any>? = metadata

        fun getPayload(): String? = payload

        fun getQuotedMessageId(): String = quotedMessageId

        fun getRole(): String = role

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FormResponse) return false

            if (role != other.role) return false
            if (metadata != other.metadata) return false
            if (payload != other.payload) return false
            // List equality compares the SendFieldResponseDto entries element by element and in
            // order, so the same fields in a different order are not equal.
            if (fields != other.fields) return false
            if (quotedMessageId != other.quotedMessageId) return false

            return true
        }

        override fun hashCode(): Int {
            // This uses the same 31-multiplier scheme as Text, extended over fields and
            // quotedMessageId.
            var result = role.hashCode()
            result = 31 * result + (metadata?.hashCode() ?: 0)
            result = 31 * result + (payload?.hashCode() ?: 0)
            result = 31 * result + fields.hashCode()
            result = 31 * result + quotedMessageId.hashCode()
            return result
        }

        override fun toString(): String {
            return "FormResponse(role=$role, metadata=$metadata, payload=$payload, fields=$fields, quotedMessageId=$quotedMessageId)"
        }
    }
}
