package unnamed

import app.vpn.config.ConfigItemTcpDBV2
import app.vpn.config.ConfigTcpWithItems
import app.vpn.config.RegionHolder

/**
 * The TCP server configs per region, stored in the `tcp` and `config_items_tcp` tables.
 */
interface TcpDao {

    val items: List<ConfigTcpWithItems>

    suspend fun insertItems(items: List<RegionHolder>)

    fun findEntry(tag: String): ConfigTcpWithItems?

    suspend fun updateItems(items: List<ConfigItemTcpDBV2>)

    suspend fun loadPending(): Int

    suspend fun prepareSync()

    suspend fun commitSync()

    suspend fun updateLoad(serverId: Int, load: Int)

    suspend fun queryByKind(tag: String, mode: Int): ConfigTcpWithItems? {
        val entity = findEntry(tag) ?: return null
        val matchedItems = entity.items.filter { it.onlineStatus == mode }
        return if (matchedItems.isNotEmpty()) entity.copy(items = matchedItems) else null
    }

    suspend fun processList(entries: List<ConfigTcpWithItems>) {
        prepareSync()
        commitSync()
        insertItems(entries.map { it.config })
        updateItems(entries.flatMap { it.items })
    }
}

/** The same store under the name the config repository asks for. */
typealias ConfigTcpDao = TcpDao
