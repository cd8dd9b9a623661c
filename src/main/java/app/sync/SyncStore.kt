/*
 * Describes storage for region configs, each with its items, plus default methods built on its
 * primitives. queryByKind filters one entry's items by online status. processList and
 * processSingle split entries into configs and items, then write configs through insertItems
 * before items through updateItems.
 */
package app.sync

import app.vpn.config.ConfigIkev2WithItems
import app.vpn.config.ConfigItemIkev2DBV2
import app.vpn.config.RegionConfig

interface SyncStore {

    val items: List<ConfigIkev2WithItems>

    suspend fun insertItems(items: List<RegionConfig>)

    fun findEntry(tag: String): ConfigIkev2WithItems?

    suspend fun updateItems(items: List<ConfigItemIkev2DBV2>)

    suspend fun fetchPage(offset: Int, limit: Int): Any?

    suspend fun loadPending(): Any?

    suspend fun prepareSync()

    suspend fun commitSync()

    suspend fun updateLoad(serverId: Int, load: Int)

    // Returns the entry with only the items whose online status equals mode, or null if none match
    suspend fun queryByKind(tag: String, mode: Int): ConfigIkev2WithItems? {
        val entity = findEntry(tag) ?: return null
        val matchedItems = entity.items.filter { it.onlineStatus == mode }
        // For example, if an entry's items have statuses 1, 0 and 1 and mode is 1, the copy keeps
        // the two status-1 items; mode 2 gives null.
        return if (matchedItems.isNotEmpty()) entity.copy(items = matchedItems) else null
    }

    suspend fun processList(entries: List<ConfigIkev2WithItems>) {
        val parents = entries.map { it.config }
        val children = entries.flatMap { it.items }

        prepareSync()

        commitSync()

        insertItems(parents)

        updateItems(children)
    }

    suspend fun processSingle(entry: ConfigIkev2WithItems) {
        insertItems(listOf(entry.config))

        updateItems(entry.items)
    }
}
