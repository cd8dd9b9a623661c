package app.servers

/**
 * Configuration for a specific item.
 *
 * @property ipv4 The IPv4 address of the item. Can be null.
 * @property domain The domain of the item. Can be null.
 * @property dns DNS for item. Can be null.
 * @property config Configuration for item. Can be null.
 * @property id Item ID. Can be null.
 * @property onlineStatus Online status of the item. Can be null.
 */
data class ItemConfig(
    val ipv4: String?,
    val domain: String?,
    val dns: List<String>?,
    val config: String?,
    val id: Int?,
    val onlineStatus: Int?,
) {
    /**
     * Every field prints, including the whole config text; absent values appear as the literal
     * word null in the output.
     */
    override fun toString(): String {
        return "ItemConfig(ipv4=$ipv4, domain=$domain, dns=$dns, config=$config, id=$id, onlineStatus=$onlineStatus)"
    }
}
