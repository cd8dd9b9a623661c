/*
 * Pairs a ConfigUdp with its items; equality compares config by reference.
 */
package app.vpn.config

data class ConfigUdpWithItems(
    val config: ConfigUdp,
    val items: List<ConfigItemUdpDBV2>
)
