/*
 * JSON body holding one required locale string, mapped by a Moshi adapter.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class UpdateAppUserLocaleDto(
    val locale: String
)
