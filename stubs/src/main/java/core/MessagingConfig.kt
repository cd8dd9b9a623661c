package core

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Replacement for the support-chat SDK's channel configuration (its core is not in the tree): the
 * messaging id that opens the conversation screen is the support site that holds the channel,
 * reached through the base-URL setting.
 */
data class MessagingConfig(val site: HttpUrl) {
    companion object {
        /** The configuration of [messagingId], or null when it names no site. */
        fun parse(messagingId: String?): MessagingConfig? = messagingId?.toHttpUrlOrNull()?.let { MessagingConfig(it) }
    }
}
