/*
 * Supplies the concrete Room database behind LocationDatabase and defines how its single
 * location_ip table is created, dropped, validated and tracked for changes. Room drives the open
 * delegate when a connection opens. It creates the tables on a fresh file, compares the stored
 * schema with the expected one, and starts the invalidation tracker. The DAO is built on first
 * request and shared after that.
 */
package com.brivono.data.store.global

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Column
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.TableInfo.ForeignKey
import androidx.room.util.TableInfo.Index
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import dao.LocationDao
import kotlin.reflect.KClass

internal class LocationDatabase_Impl : LocationDatabase() {
  /**
   * Lazy keeps one DAO per database instance and delays creating it until locationIpDao is first
   * called.
   */
  private val _locationIpDao: Lazy<LocationDao> = lazy {
    LocationIpDaoImpl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "3ab81278ac587ff49df729ddd96575c2", "2ed12a9d965dab11b90a5e5d498716c4") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // region is the primary key, so each region has at most one row; time may be null, but
        // region and address may not.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `location_ip` (`region` TEXT NOT NULL, `address` TEXT NOT NULL, `time` INTEGER, PRIMARY KEY(`region`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3ab81278ac587ff49df729ddd96575c2')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `location_ip`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts change tracking on this connection, which the DAO's flows need in order to
        // re-query after writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // Builds the expected table column by column; the fourth argument is the primary-key
        // position, so only region has one.
        val _columnsLocationIp: MutableMap<String, Column> = mutableMapOf()
        _columnsLocationIp.put("region", Column("region", "TEXT", true, 1, null, 1))
        _columnsLocationIp.put("address", Column("address", "TEXT", true, 0, null, 1))
        _columnsLocationIp.put("time", Column("time", "INTEGER", false, 0, null, 1))
        val _foreignKeysLocationIp: MutableSet<ForeignKey> = mutableSetOf<ForeignKey>()
        val _indicesLocationIp: MutableSet<Index> = mutableSetOf<Index>()
        val _infoLocationIp: TableInfo = TableInfo("location_ip", _columnsLocationIp, _foreignKeysLocationIp, _indicesLocationIp)
        val _existingLocationIp: TableInfo = read(connection, "location_ip")
        // Any difference in columns, types, nullability, keys or indices fails validation. The
        // message prints both the expected and the found table so the mismatch can be read
        // directly.
        if (!_infoLocationIp.equals(_existingLocationIp)) {
          return ValidationResult(false, """
              |location_ip(com.brivono.data.model.local.db.LocationIpAddressDB).
              | Expected:
              |""".trimMargin() + _infoLocationIp + """
              |
              | Found:
              |""".trimMargin() + _existingLocationIp)
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only location_ip is observed; there are no shadow or view tables to map.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "location_ip")
  }

  public override fun clearAllTables() {
    // Passing false tells Room there are no foreign keys to deal with while it clears the table.
    super.performClear(false, "location_ip")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The DAO is registered with no required type converters.
    _typeConvertersMap.put(LocationDao::class, LocationIpDaoImpl.emptyList())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    // Schema version 1 declares no auto-migration specs or migrations.
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every call returns the same lazily created DAO.
   */
  public override fun locationIpDao(): LocationDao = _locationIpDao.value
}
