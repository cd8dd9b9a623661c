/*
 * Holds the author's display name, read from the JSON field displayName.
 */
package zendesk.android.internal.proactivemessaging.campaigntriggerservice.model.jwt

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ProactiveMessageAuthor(
    val displayName: String
)
