/*
 * Serializable location with a name and an address, both nullable.
 */
package app.rest.model

import kotlinx.serialization.Serializable

@Serializable
data class LocationDto(
    val name: String?,
    val address: String?
)
