/*
 * Builds the IKEv2 DAO on the shared ConfigDao base. It hands that base a ConfigTables over the
 * region table ikev2 and the item table config_items_ikev2, a row-to-array mapper, and a grouping
 * function that wraps each region name and its items in ConfigIkev2WithItems. Inserts go through
 * tables.insertRegions with an IKEv2 adapter. fetchPage pages over region names with its own SQL
 * and then loads each region's items on the same connection.
 */
package com.alrelin.veepnnew.store.db.config

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import app.sync.SyncStore
import app.vpn.config.ConfigIkev2WithItems
import app.vpn.config.ConfigItemIkev2DBV2
import app.vpn.config.RegionConfig
import kotlin.reflect.KClass

/** The IKEv2 config DAO of [ConfigDatabase] (what Room would generate for it). */
class Ikev2Dao(private val db: RoomDatabase) : ConfigDao<ConfigItemIkev2DBV2, ConfigIkev2WithItems>(
    ConfigTables(db, "ikev2", "config_items_ikev2", ::ConfigItemIkev2DBV2) {
        /**
         * Turns one item into its column values in the order given to ConfigTables: id, parent
         * region, config, dns, domain, ipv4, online status.
         */
        arrayOf(it.id, it.parentRegion, it.config, it.dns, it.domain, it.ipv4, it.onlineStatus)
    },
    { region, items -> ConfigIkev2WithItems(RegionConfig(region), items) },
), SyncStore {

    // Writes whole RegionConfig lists through the shared region insert, using the IKEv2-specific
    // adapter.
    override suspend fun insertItems(items: List<RegionConfig>) = tables.insertRegions(Ikev2InsertAdapter(), items)

    /** One page of regions with their items, [offset] regions in. */
    override suspend fun fetchPage(offset: Int, limit: Int): List<ConfigIkev2WithItems> =
        performSuspending(db, true, false) { connection ->
            connection.prepare("SELECT `region` FROM `ikev2` LIMIT ? OFFSET ?").use { s ->
                s.bindLong(1, limit.toLong()); s.bindLong(2, offset.toLong())
                // All region names are collected before use closes the statement, and only then
                // are the items loaded on that connection. An offset past the last row gives an
                // empty result.
                buildList { while (s.step()) add(s.getText(0)) }
            }.map { group(it, tables.items(connection, it)) }
        }

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
