/*
 * Holds one server's connection settings in nullable properties. The credentials, protocol,
 * domain, app set, split flag and ad-blocker DNS list are var, so they can be reassigned after
 * construction. The remaining properties are fixed.
 */
package com.alrelin.api.model.remote

import androidx.annotation.Keep

@Keep
class ServerConfig(
    var username: String?,
    var password: String?,
    val region: String?,
    val type: Int?,
    var protocol: String?,
    val port: Int?,
    val addresses: List<String>?,
    val config: String?,
    val host: String?,
    val encryption: String?,
    val plugin_tls: Int?,
    val plugin_path: String?,
    val plugin_host: String?,
    val ip: String?,
    val publicKey: String?,
    val endpoint: String?,
    val address: String?,
    val dns: List<String>?,
    var domain: String?,
    var apps: Set<String>?,
    var enableSplit: Boolean?,
    var adBlockerDns: List<String>?,
) {
    /**
     * Because this is a plain class, equality stays identity-based. This override lists all 22
     * properties in declaration order, and null values print as null.
     */
    override fun toString(): String {
        return "ServerConfig(username=$username, password=$password, region=$region, type=$type" +
            ", protocol=$protocol, port=$port, addresses=$addresses, config=$config" +
            ", host=$host, encryption=$encryption, plugin_tls=$plugin_tls, plugin_path=" +
            "$plugin_path, plugin_host=$plugin_host, ip=$ip, publicKey=$publicKey" +
            ", endpoint=$endpoint, address=$address, dns=$dns, domain=$domain, apps=" +
            "$apps, enableSplit=$enableSplit, adBlockerDns=$adBlockerDns)"
    }
}
