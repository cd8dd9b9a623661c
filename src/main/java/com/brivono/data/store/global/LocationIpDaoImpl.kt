/*
 * Implements LocationDao for the location_ip table. An insert adapter maps a LocationIpAddressDB
 * onto a replacing insert, and getAll exposes the whole table as a Flow that reads it again
 * whenever Room reports the table changed.
 */
package com.brivono.data.store.global

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement
import dao.LocationDao
import kotlinx.coroutines.flow.Flow
import model.LocationIpAddressDB
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
internal class LocationIpDaoImpl(
  __db: RoomDatabase,
) : LocationDao {
  private val __db: RoomDatabase

  private val __insertionAdapterOfLocationIpAddressDB: EntityInsertAdapter<LocationIpAddressDB>

  init {
    this.__db = __db
    this.__insertionAdapterOfLocationIpAddressDB = object : EntityInsertAdapter<LocationIpAddressDB>() {
      // OR REPLACE means writing an existing region overwrites its address and time instead of
      // failing on the primary key.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `location_ip` (`region`,`address`,`time`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LocationIpAddressDB) {
        statement.bindText(1, entity.region)
        statement.bindText(2, entity.address)
        // A null time is stored as SQL NULL; otherwise the Int is widened, so 300 binds as 300L.
        val _tmpTime: Int? = entity.time
        if (_tmpTime == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpTime.toLong())
        }
      }
    }
  }

  public override fun getAll(): Flow<List<LocationIpAddressDB>?> {
    val _sql: String = "SELECT * FROM location_ip"
    // false runs the read outside a transaction; listing location_ip makes the flow emit a fresh
    // list after each write to that table.
    return createFlow(__db, false, arrayOf("location_ip"), {
      _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          // Columns are looked up by name once, so the loop does not depend on the column order of
          // SELECT *.
          val _columnIndexOfRegion: Int = getColumnIndexOrThrow(_stmt, "region")
          val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
          val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
          val _result: MutableList<LocationIpAddressDB> = mutableListOf()
          while (_stmt.step()) {
            val _item: LocationIpAddressDB
            val _tmpRegion: String
            _tmpRegion = _stmt.getText(_columnIndexOfRegion)
            val _tmpAddress: String
            _tmpAddress = _stmt.getText(_columnIndexOfAddress)
            val _tmpTime: Int?
            if (_stmt.isNull(_columnIndexOfTime)) {
              _tmpTime = null
            } else {
              _tmpTime = _stmt.getLong(_columnIndexOfTime).toInt()
            }
            _item = LocationIpAddressDB(_tmpRegion,_tmpAddress,_tmpTime,)
            _result.add(_item)
          }
          _result
        } finally {
          // The finally block closes the statement even if a column lookup or read throws.
          _stmt.close()
        }
    })
  }

  public companion object {
    public fun emptyList(): List<KClass<*>> = kotlin.collections.emptyList()
  }
}
