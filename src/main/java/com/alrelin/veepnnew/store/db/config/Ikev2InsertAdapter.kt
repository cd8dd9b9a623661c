/*
 * Binds a RegionConfig's region to the single parameter of an insert into `ikev2`; INSERT OR
 * REPLACE overwrites the row that already has that region as primary key.
 */
package com.alrelin.veepnnew.store.db.config

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import app.vpn.config.RegionConfig

class Ikev2InsertAdapter : EntityInsertAdapter<RegionConfig>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `ikev2` (`region`) VALUES (?)"

    protected override fun bind(statement: SQLiteStatement, entity: RegionConfig) {
        statement.bindText(1, entity.region)
    }
}
