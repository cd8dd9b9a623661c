/*
 * Holds one region string; as a plain class, instances compare by reference.
 */
package app.vpn.config

class ConfigUdp(
    val region: String,
)
