/*
 * Builds the TCP config DAO on the shared ConfigDao base. ConfigTables gets the region table
 * "tcp", the item table "config_items_tcp", the item constructor and a mapper that turns an item
 * into its row values. A second lambda pairs each region with its items.
 */
package unnamed

import androidx.room.RoomDatabase
import app.vpn.config.ConfigItemTcpDBV2
import app.vpn.config.ConfigTcpWithItems
import app.vpn.config.RegionHolder
import com.alrelin.veepnnew.store.db.config.ConfigDao
import com.alrelin.veepnnew.store.db.config.ConfigTables
import kotlin.reflect.KClass

/** The TCP config DAO of ConfigDatabase (what Room would generate for it). */
class TcpDaoImpl(db: RoomDatabase) : ConfigDao<ConfigItemTcpDBV2, ConfigTcpWithItems>(
    ConfigTables(db, "tcp", "config_items_tcp", ::ConfigItemTcpDBV2) {
        arrayOf(it.id, it.parentRegion, it.config, it.dns, it.domain, it.ipv4, it.onlineStatus)
    },
    { region, items -> ConfigTcpWithItems(RegionHolder(region), items) },
), TcpDao {

    // Each RegionHolder is unwrapped to its region before the regions are inserted.
    override suspend fun insertItems(items: List<RegionHolder>) = tables.insertRegions(items.map { it.region })

    companion object {
        // The TCP tables need no type converters.
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
