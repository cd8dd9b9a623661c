package zendesk.messaging.android.internal.conversationscreen.cache

import com.squareup.moshi.JsonClass

/**
 * Persisted state of a single form: its [formId] and a map of [fields].
 */
@JsonClass(generateAdapter = true)
public data class StoredForm(
    val formId: String,
    val fields: MutableMap<Int, String?> = mutableMapOf()
)
