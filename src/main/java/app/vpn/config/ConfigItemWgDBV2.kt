/*
 * Serializable Wg config entry with the same fields as the others: only parentRegion is non-null.
 */
package app.vpn.config

import kotlinx.serialization.Serializable

@Serializable
data class ConfigItemWgDBV2(
        val id: Int?,
        val parentRegion: String,
        val config : String?,
        val dns: List<String>?,
        val domain: String?,
        val ipv4: String?,
        val onlineStatus: Int?
)
