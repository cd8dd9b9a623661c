/*
 * Binds a ConfigUdp's region to the single parameter of an insert into `upd`; INSERT OR REPLACE
 * overwrites the row that already has that region as primary key.
 */
package com.alrelin.veepnnew.store.db.config

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import app.vpn.config.ConfigUdp

class UdpInsertAdapter : EntityInsertAdapter<ConfigUdp>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `upd` (`region`) VALUES (?)"

    protected override fun bind(statement: SQLiteStatement, entity: ConfigUdp) {
        statement.bindText(1, entity.region)
    }
}
