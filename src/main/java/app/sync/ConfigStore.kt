/*
 * Stores WireGuard configs. Its two default methods are built only on the abstract members.
 * queryByKind returns null for an unknown tag or when no item's onlineStatus equals mode;
 * otherwise it returns a copy that keeps only the matching items, so statuses [1, 0, 1] with mode
 * 1 give two items. processList calls prepareSync and then commitSync, inserts the configs and
 * only then updates the items.
 */
package app.sync

import app.vpn.config.ConfigItemWgDBV2
import app.vpn.config.ConfigWg
import app.vpn.config.ConfigWgWithItems

/**
 * The WireGuard server configs per region, stored in the `wg` and `config_items_wg` tables.
 */
interface ConfigStore {

    val items: List<ConfigWgWithItems>

    suspend fun insertItems(items: List<ConfigWg>)

    fun findEntry(tag: String): ConfigWgWithItems?

    suspend fun updateItems(items: List<ConfigItemWgDBV2>)

    suspend fun loadPending(): Int

    suspend fun prepareSync()

    suspend fun commitSync()

    suspend fun updateLoad(serverId: Int, load: Int)

    /** The number of WireGuard servers stored. */
    suspend fun count(): Int

    suspend fun loadAll(): List<ConfigItemWgDBV2>

    suspend fun deleteById(id: Int)

    suspend fun queryByKind(tag: String, mode: Int): ConfigWgWithItems? {
        val entity = findEntry(tag) ?: return null
        val matchedItems = entity.items.filter { it.onlineStatus == mode }
        return if (matchedItems.isNotEmpty()) entity.copy(items = matchedItems) else null
    }

    suspend fun processList(entries: List<ConfigWgWithItems>) {
        prepareSync()
        commitSync()
        insertItems(entries.map { it.config })
        updateItems(entries.flatMap { it.items })
    }
}
