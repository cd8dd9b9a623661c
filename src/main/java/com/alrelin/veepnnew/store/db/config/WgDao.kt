/*
 * Gives WireGuard configs the ConfigDao base over the region table wg and the item table
 * config_items_wg. It adds the ConfigStore calls count, loadAll and deleteById, and each one is a
 * one-line pass to the shared ConfigTables.
 */
package com.alrelin.veepnnew.store.db.config

import androidx.room.RoomDatabase
import app.sync.ConfigStore
import app.vpn.config.ConfigItemWgDBV2
import app.vpn.config.ConfigWg
import app.vpn.config.ConfigWgWithItems
import kotlin.reflect.KClass

/** The WireGuard config DAO of [ConfigDatabase] (what Room would generate for it). */
class WgDao(db: RoomDatabase) : ConfigDao<ConfigItemWgDBV2, ConfigWgWithItems>(
    ConfigTables(db, "wg", "config_items_wg", ::ConfigItemWgDBV2) {
        arrayOf(it.id, it.parentRegion, it.config, it.dns, it.domain, it.ipv4, it.onlineStatus)
    },
    { region, items -> ConfigWgWithItems(ConfigWg(region), items) },
), ConfigStore {

    override suspend fun insertItems(items: List<ConfigWg>) = tables.insertRegions(RegionInsertAdapter(), items)

    // Counts rows of the item table named here, so the result is the number of items, not of
    // regions.
    override suspend fun count(): Int = tables.count("config_items_wg")

    // Returns every WireGuard item without grouping the items by region.
    override suspend fun loadAll(): List<ConfigItemWgDBV2> = tables.allItems()

    // Removes one item by its id through the shared table helper.
    override suspend fun deleteById(id: Int) = tables.deleteItem(id)

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
