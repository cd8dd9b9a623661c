package app.servers

import com.github.shadowsocks.database.Profile

/**
 * Represents a profile for a VPN server where the traffic is proxied.
 *
 * @property id The ID of the profile.
 * @property name The name of the profile.
 * @property host The host of the server.
 * @property port The port of the server.
 * @property password The password for the server.
 * @property method The encryption method used by the server.
 * @property route The routing configuration.
 * @property remoteDns The remote DNS server.
 * @property proxyApps Indicates whether to proxy apps.
 * @property bypass Indicates whether to bypass.
 * @property udpdns Indicates whether to use UDP for DNS.
 * @property dirty Indicates whether the profile is dirty.
 * @property metered Indicates whether the profile is metered.
 * @property individual The individual configuration.
 * @property plugin The plugin used by the server. Can be null.
 * @property lastSync The last sync time. Can be null.
 * @property subscription The subscription type.
 * @property rx The received data.
 * @property tx The transmitted data.
 * @property userOrder The user order.
 * @property tags The tags associated with the profile. Can be null.
 * @property groupId The group ID. Can be null.
 * @property extra The extra information. Can be null.
 * @property isSelected Indicates whether the profile is selected.
 */
class ProfileEntity(
    var id: Long,
    var name: String,
    var host: String,
    var port: Int,
    var password: String,
    var method: String,
    var route: String,
    var remoteDns: String,
    var proxyApps: Boolean,
    var bypass: Boolean,
    var udpdns: Boolean,
    var dirty: Boolean,
    var metered: Boolean,
    var individual: String,
    var plugin: String?,
    var lastSync: Long?,
    var subscription: Profile.SubscriptionStatus,
    var rx: Long,
    var tx: Long,
    var userOrder: Long,
    var tags: Set<String>?,
    var groupId: Int?,
    val extra: String?,
    var isSelected: Boolean,
) : SealedConfig()
