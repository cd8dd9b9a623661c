package com.github.shadowsocks.database

/**
 * Stand-in for shadowsocks-android's server profile (the Shadowsocks engine and its profile
 * database are not here): the fields the app sets on a profile before handing it to the engine.
 */
class Profile {
    enum class SubscriptionStatus { UserConfigured, Active, Obsolete }

    var id: Long = 0
    var name: String? = ""
    var host: String = ""
    var remotePort: Int = 8388
    var password: String = ""
    var method: String = "aes-256-cfb"
    var route: String = "all"
    var remoteDns: String = "dns.google"
    var proxyApps: Boolean = false
    var bypass: Boolean = false
    var udpdns: Boolean = false
    var ipv6: Boolean = false
    var metered: Boolean = false
    var individual: String = ""
    var plugin: String? = null
    var udpFallback: Long? = null
    var subscription: SubscriptionStatus = SubscriptionStatus.UserConfigured
    var tx: Long = 0
    var rx: Long = 0
    var userOrder: Long = 0
    var dirty: Boolean = false
}
