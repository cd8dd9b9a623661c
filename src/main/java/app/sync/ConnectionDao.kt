/*
 * Has the same shape as the WireGuard ConfigStore, but for UDP configs. queryByKind gives null for
 * an unknown tag or when no item matches the mode, and otherwise a copy with only the matching
 * items. processList calls prepareSync, then commitSync, then writes the configs before their
 * items.
 */
package app.sync

import app.vpn.config.ConfigItemUdpDBV2
import app.vpn.config.ConfigUdp
import app.vpn.config.ConfigUdpWithItems

/**
 * The UDP server configs per region, stored in the `upd` and `config_items_udp` tables.
 */
interface ConnectionDao {

    val items: List<ConfigUdpWithItems>

    suspend fun insertItems(items: List<ConfigUdp>)

    fun findEntry(tag: String): ConfigUdpWithItems?

    suspend fun updateItems(items: List<ConfigItemUdpDBV2>)

    suspend fun loadPending(): Int

    suspend fun prepareSync()

    suspend fun commitSync()

    suspend fun updateLoad(serverId: Int, load: Int)

    suspend fun queryByKind(tag: String, mode: Int): ConfigUdpWithItems? {
        val entity = findEntry(tag) ?: return null
        val matchedItems = entity.items.filter { it.onlineStatus == mode }
        return if (matchedItems.isNotEmpty()) entity.copy(items = matchedItems) else null
    }

    suspend fun processList(entries: List<ConfigUdpWithItems>) {
        prepareSync()
        commitSync()
        insertItems(entries.map { it.config })
        updateItems(entries.flatMap { it.items })
    }
}
