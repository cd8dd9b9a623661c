package com.alrelin.veepnnew.store.db.config

import androidx.room.RoomDatabase
import app.sync.ConfigStore
import app.vpn.config.ConfigItemWgDBV2
import app.vpn.config.ConfigWg
import app.vpn.config.ConfigWgWithItems
import kotlin.reflect.KClass

/** The WireGuard config DAO of [ConfigDatabase] (what Room would generate for it). */
class WgDao(db: RoomDatabase) : ConfigStore {
    private val tables = ConfigTables(db, "wg", "config_items_wg", ::ConfigItemWgDBV2) {
        arrayOf(it.id, it.parentRegion, it.config, it.dns, it.domain, it.ipv4, it.onlineStatus)
    }

    override val items get() = tables.load(null, ::group)

    override fun findEntry(tag: String) = tables.load(tag, ::group).firstOrNull()

    override suspend fun insertItems(items: List<ConfigWg>) = tables.insertRegions(RegionInsertAdapter(), items)

    override suspend fun updateItems(items: List<ConfigItemWgDBV2>) = tables.insertItems(items)

    override suspend fun loadPending(): Int = tables.count()

    override suspend fun prepareSync() = tables.clearItems()

    override suspend fun commitSync() = tables.clearRegions()

    override suspend fun updateLoad(serverId: Int, load: Int) = tables.updateLoad(serverId, load)

    override suspend fun count(): Int = tables.count("config_items_wg")

    override suspend fun loadAll(): List<ConfigItemWgDBV2> = tables.allItems()

    override suspend fun deleteById(id: Int) = tables.deleteItem(id)

    private fun group(region: String, items: List<ConfigItemWgDBV2>) = ConfigWgWithItems(ConfigWg(region), items)

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
