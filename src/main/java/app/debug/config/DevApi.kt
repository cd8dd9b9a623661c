/*
 * Groups an enabled flag with separate API and auth domain entries.
 */
package app.debug.config

data class DevApi(
    val enabled: Boolean,
    val api: DevApiDomain,
    val auth: DevApiDomain
)
