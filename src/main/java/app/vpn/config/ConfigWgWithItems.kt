/*
 * Pairs a ConfigWg with its items; equality compares config by reference.
 */
package app.vpn.config

data class ConfigWgWithItems(
    val config: ConfigWg,
    val items: List<ConfigItemWgDBV2>
)
