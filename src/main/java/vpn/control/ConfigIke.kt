/*
 * Carries one IKE connection's domain, credentials and optional app and DNS settings.
 */
package vpn.control

data class ConfigIke(
    val domain: String,
    val username: String,
    val password: String,
    val apps: Set<*>?,
    val enable: Boolean?,
    val adBlockerDns: List<*>?
)
