/*
 * Room insert adapter that writes only each ConfigWg's region into the `wg` table.
 */
package com.alrelin.veepnnew.store.db.config

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import app.vpn.config.ConfigWg

class RegionInsertAdapter : EntityInsertAdapter<ConfigWg>() {
  /**
   * On a key conflict, the existing row is replaced instead of the insert being rejected.
   */
  protected override fun createQuery(): String = "INSERT OR REPLACE INTO `wg` (`region`) VALUES (?)"

  protected override fun bind(statement: SQLiteStatement, entity: ConfigWg) {
    statement.bindText(1, entity.region)
  }
}
