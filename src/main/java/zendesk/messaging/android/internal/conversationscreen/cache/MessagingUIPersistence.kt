package zendesk.messaging.android.internal.conversationscreen.cache

import com.squareup.moshi.JsonClass

/**
 * Persisted UI state for the messaging conversation screen.
 */
@JsonClass(generateAdapter = true)
public data class MessagingUIPersistence(
    val conversationId: String,
    val composerText: String = "",
    val forms: MutableMap<String, StoredForm> = mutableMapOf()
)
