/*
 * Moshi model mapping the JSON key _id to id, alongside userId.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class SurvivingAppUserDTO(@Json(name = "_id") val id: String, val userId: String)
