/*
 * Gives UDP configs the same ConfigDao base as the other protocols, over the region table upd and
 * the item table config_items_udp. Each region string is wrapped in ConfigUdp together with its
 * items. insertItems passes whole ConfigUdp lists to insertRegions through a UDP adapter.
 */
package com.alrelin.veepnnew.store.db.config

import androidx.room.RoomDatabase
import app.sync.ConnectionDao
import app.vpn.config.ConfigItemUdpDBV2
import app.vpn.config.ConfigUdp
import app.vpn.config.ConfigUdpWithItems
import kotlin.reflect.KClass

/** The UDP config DAO of [ConfigDatabase] (what Room would generate for it). */
class UdpDao(db: RoomDatabase) : ConfigDao<ConfigItemUdpDBV2, ConfigUdpWithItems>(
    ConfigTables(db, "upd", "config_items_udp", ::ConfigItemUdpDBV2) {
        /**
         * Uses the same column order as the other protocol DAOs, so each item class is mapped the
         * same way.
         */
        arrayOf(it.id, it.parentRegion, it.config, it.dns, it.domain, it.ipv4, it.onlineStatus)
    },
    { region, items -> ConfigUdpWithItems(ConfigUdp(region), items) },
), ConnectionDao {

    // Regions are written through UdpInsertAdapter rather than the WireGuard DAO's
    // RegionInsertAdapter.
    override suspend fun insertItems(items: List<ConfigUdp>) = tables.insertRegions(UdpInsertAdapter(), items)

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
