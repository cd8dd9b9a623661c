/*
 * Serializable IKEv2 config entry in which only parentRegion is required and every other field may
 * be null.
 */
package app.vpn.config

import kotlinx.serialization.Serializable

@Serializable
data class ConfigItemIkev2DBV2(
        val id: Int?,
        val parentRegion: String,
        val config : String?,
        val dns: List<String>?,
        val domain: String?,
        val ipv4: String?,
        val onlineStatus: Int?
)
