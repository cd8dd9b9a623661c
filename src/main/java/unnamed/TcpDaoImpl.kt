package unnamed

import androidx.room.RoomDatabase
import app.vpn.config.ConfigItemTcpDBV2
import app.vpn.config.ConfigTcpWithItems
import app.vpn.config.RegionHolder
import com.alrelin.veepnnew.store.db.config.ConfigTables
import kotlin.reflect.KClass

/** The TCP config DAO of ConfigDatabase (what Room would generate for it). */
class TcpDaoImpl(db: RoomDatabase) : TcpDao {
    private val tables = ConfigTables(db, "tcp", "config_items_tcp", ::ConfigItemTcpDBV2) {
        arrayOf(it.id, it.parentRegion, it.config, it.dns, it.domain, it.ipv4, it.onlineStatus)
    }

    override val items get() = tables.load(null, ::group)

    override fun findEntry(tag: String) = tables.load(tag, ::group).firstOrNull()

    override suspend fun insertItems(items: List<RegionHolder>) = tables.insertRegions(items.map { it.region })

    override suspend fun updateItems(items: List<ConfigItemTcpDBV2>) = tables.insertItems(items)

    override suspend fun loadPending(): Int = tables.count()

    override suspend fun prepareSync() = tables.clearItems()

    override suspend fun commitSync() = tables.clearRegions()

    override suspend fun updateLoad(serverId: Int, load: Int) = tables.updateLoad(serverId, load)

    private fun group(region: String, items: List<ConfigItemTcpDBV2>) = ConfigTcpWithItems(RegionHolder(region), items)

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
