/*
 * Groups one region config with its list of IKEv2 config items.
 */
package app.vpn.config

data class ConfigIkev2WithItems(
    val config: RegionConfig,

    val items: List<ConfigItemIkev2DBV2>
)
