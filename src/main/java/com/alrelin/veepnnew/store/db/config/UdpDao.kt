package com.alrelin.veepnnew.store.db.config

import androidx.room.RoomDatabase
import app.sync.ConnectionDao
import app.vpn.config.ConfigItemUdpDBV2
import app.vpn.config.ConfigUdp
import app.vpn.config.ConfigUdpWithItems
import kotlin.reflect.KClass

/** The UDP config DAO of [ConfigDatabase] (what Room would generate for it). */
class UdpDao(db: RoomDatabase) : ConnectionDao {
    private val tables = ConfigTables(db, "upd", "config_items_udp", ::ConfigItemUdpDBV2) {
        arrayOf(it.id, it.parentRegion, it.config, it.dns, it.domain, it.ipv4, it.onlineStatus)
    }

    override val items get() = tables.load(null, ::group)

    override fun findEntry(tag: String) = tables.load(tag, ::group).firstOrNull()

    override suspend fun insertItems(items: List<ConfigUdp>) = tables.insertRegions(UdpInsertAdapter(), items)

    override suspend fun updateItems(items: List<ConfigItemUdpDBV2>) = tables.insertItems(items)

    override suspend fun loadPending(): Int = tables.count()

    override suspend fun prepareSync() = tables.clearItems()

    override suspend fun commitSync() = tables.clearRegions()

    override suspend fun updateLoad(serverId: Int, load: Int) = tables.updateLoad(serverId, load)

    private fun group(region: String, items: List<ConfigItemUdpDBV2>) = ConfigUdpWithItems(ConfigUdp(region), items)

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
