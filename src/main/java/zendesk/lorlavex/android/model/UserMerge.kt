/*
 * Value type for a user merge; the annotation makes Moshi use UserMergeJsonAdapter.
 */
package zendesk.lorlavex.android.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserMerge(
    val survivingAppUserId: String,
    val userId: String,
    val reason: String
)
