/*
 * Implements ConfigDatabase for Room at schema version 7. Four region tables (`ikev2`, `tcp`,
 * `upd`, `wg`) each own rows in a matching config_items table through a cascading foreign key.
 * Room calls the open delegate to create or drop the tables, to check on open that the live schema
 * equals the expected one, and to turn on foreign keys for each connection. The four DAOs are
 * built on first request and shared afterwards. The invalidation tracker and clearAllTables work
 * over the same eight tables.
 */
package com.alrelin.veepnnew.store.db.config

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass
import app.sync.ConfigStore
import app.sync.ConnectionDao
import app.sync.SyncStore
import unnamed.TcpDao
import unnamed.TcpDaoImpl

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ConfigDatabase_Impl : ConfigDatabase() {
  /**
   * Each DAO is created with this database on the first getter call; Kotlin's default lazy is
   * synchronized, so concurrent callers still get one shared instance.
   */
  private val _udpDao: Lazy<ConnectionDao> = lazy {
    UdpDao(this)
  }

  private val _tcpDao: Lazy<TcpDao> = lazy {
    TcpDaoImpl(this)
  }

  private val _ikev2Dao: Lazy<SyncStore> = lazy {
    Ikev2Dao(this)
  }

  private val _wgDao: Lazy<ConfigStore> = lazy {
    WgDao(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // 7 is the schema version Room compares with the file's stored version; ConfigDatabase drops
    // and recreates files at versions 1 to 6. The first hash is also written into
    // room_master_table by createAllTables, and Room compares the two on open to catch a schema
    // change made without a version change.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(7,
        "d5022fe7019a8361f43eac2c33c6d64d", "68646802c9a8f985e3f9073bf45a8675") {
      // Parent region tables are created before the config_items tables whose foreign keys point
      // at them, and IF NOT EXISTS makes a repeat run leave existing tables and rows alone.
      public override fun createAllTables(connection: SQLiteConnection): Unit {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ikev2` (`region` TEXT NOT NULL, PRIMARY KEY(`region`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tcp` (`region` TEXT NOT NULL, PRIMARY KEY(`region`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `upd` (`region` TEXT NOT NULL, PRIMARY KEY(`region`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `wg` (`region` TEXT NOT NULL, PRIMARY KEY(`region`))")
        // `id` is a nullable INTEGER PRIMARY KEY, so in SQLite it aliases the rowid: inserting
        // null gets the next rowid. `parentRegion` must name an existing region in the parent
        // table once foreign keys are on, and ON DELETE CASCADE removes an item when its region
        // row is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `config_items_ikev2` (`id` INTEGER, `parentRegion` TEXT NOT NULL, `config` TEXT, `dns` TEXT, `domain` TEXT, `ipv4` TEXT, `onlineStatus` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`parentRegion`) REFERENCES `ikev2`(`region`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `config_items_tcp` (`id` INTEGER, `parentRegion` TEXT NOT NULL, `config` TEXT, `dns` TEXT, `domain` TEXT, `ipv4` TEXT, `onlineStatus` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`parentRegion`) REFERENCES `tcp`(`region`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `config_items_wg` (`id` INTEGER, `parentRegion` TEXT NOT NULL, `config` TEXT, `dns` TEXT, `domain` TEXT, `ipv4` TEXT, `onlineStatus` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`parentRegion`) REFERENCES `wg`(`region`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // The UDP items reference the parent table `upd`, the name createAllTables, dropAllTables
        // and validation all use for it; renaming either side means changing all of them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `config_items_udp` (`id` INTEGER, `parentRegion` TEXT NOT NULL, `config` TEXT, `dns` TEXT, `domain` TEXT, `ipv4` TEXT, `onlineStatus` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`parentRegion`) REFERENCES `upd`(`region`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE overwrites the single fixed-id row, so recreating the tables leaves
        // one hash row rather than adding a duplicate.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd5022fe7019a8361f43eac2c33c6d64d')")
      }

      // Room's destructive fallback drops with this and then rebuilds with createAllTables.
      // room_master_table is not dropped here; the rebuild overwrites its row.
      public override fun dropAllTables(connection: SQLiteConnection): Unit {
        connection.execSQL("DROP TABLE IF EXISTS `ikev2`")
        connection.execSQL("DROP TABLE IF EXISTS `tcp`")
        connection.execSQL("DROP TABLE IF EXISTS `upd`")
        connection.execSQL("DROP TABLE IF EXISTS `wg`")
        connection.execSQL("DROP TABLE IF EXISTS `config_items_ikev2`")
        connection.execSQL("DROP TABLE IF EXISTS `config_items_tcp`")
        connection.execSQL("DROP TABLE IF EXISTS `config_items_wg`")
        connection.execSQL("DROP TABLE IF EXISTS `config_items_udp`")
      }

      // No work is needed after tables are first created or after a migration.
      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      public override fun onOpen(connection: SQLiteConnection): Unit {
        // SQLite starts each connection with foreign key enforcement off, so without this the
        // parentRegion references and ON DELETE CASCADE would not be applied.
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Sets up change tracking on this connection so observers of the eight tables hear about
        // writes.
        this@ConfigDatabase_Impl.internalInitInvalidationTracker(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        // Removes Room's FTS sync triggers before a migration runs so they cannot act on tables
        // being changed.
        dropFtsSyncTriggers(connection)
      }

      // For each of the eight tables, builds the TableInfo Room expects, reads the live one with
      // TableInfo.read and compares them; the first mismatch returns a failed result whose message
      // shows the expected and found tables. The order is the four region tables, then the four
      // config_items tables.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsIkev2: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        // Column arguments are name, SQL type, not-null, primary key position (0 for none) and
        // default value; here `region` is TEXT NOT NULL and the first and only primary key column.
        _columnsIkev2.put("region", TableInfo.Column("region", "TEXT", true, 1, null, 1))
        val _foreignKeysIkev2: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesIkev2: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoIkev2: TableInfo = TableInfo("ikev2", _columnsIkev2, _foreignKeysIkev2, _indicesIkev2)
        val _existingIkev2: TableInfo = TableInfo.read(connection, "ikev2")
        // Any difference in columns, foreign keys or indices makes validation fail; Room then
        // refuses to open the database instead of using a schema the DAOs do not expect.
        if (!_infoIkev2.equals(_existingIkev2)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ikev2(com.alrelin.veepnnew.model.db.ConfigIkev2DBV2).
              | Expected:
              |""".trimMargin() + _infoIkev2 + """
              |
              | Found:
              |""".trimMargin() + _existingIkev2)
        }
        val _columnsTcp: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsTcp.put("region", TableInfo.Column("region", "TEXT", true, 1, null, 1))
        val _foreignKeysTcp: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesTcp: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoTcp: TableInfo = TableInfo("tcp", _columnsTcp, _foreignKeysTcp, _indicesTcp)
        val _existingTcp: TableInfo = TableInfo.read(connection, "tcp")
        if (!_infoTcp.equals(_existingTcp)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |tcp(com.alrelin.veepnnew.model.db.ConfigTcpDBV2).
              | Expected:
              |""".trimMargin() + _infoTcp + """
              |
              | Found:
              |""".trimMargin() + _existingTcp)
        }
        val _columnsUpd: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsUpd.put("region", TableInfo.Column("region", "TEXT", true, 1, null, 1))
        val _foreignKeysUpd: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesUpd: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoUpd: TableInfo = TableInfo("upd", _columnsUpd, _foreignKeysUpd, _indicesUpd)
        val _existingUpd: TableInfo = TableInfo.read(connection, "upd")
        if (!_infoUpd.equals(_existingUpd)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |upd(com.alrelin.veepnnew.model.db.ConfigUdpDBV2).
              | Expected:
              |""".trimMargin() + _infoUpd + """
              |
              | Found:
              |""".trimMargin() + _existingUpd)
        }
        val _columnsWg: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsWg.put("region", TableInfo.Column("region", "TEXT", true, 1, null, 1))
        val _foreignKeysWg: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesWg: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoWg: TableInfo = TableInfo("wg", _columnsWg, _foreignKeysWg, _indicesWg)
        val _existingWg: TableInfo = TableInfo.read(connection, "wg")
        if (!_infoWg.equals(_existingWg)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |wg(com.alrelin.veepnnew.model.db.ConfigWgDBV2).
              | Expected:
              |""".trimMargin() + _infoWg + """
              |
              | Found:
              |""".trimMargin() + _existingWg)
        }
        val _columnsConfigItemsIkev2: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        // `id` is declared nullable with primary key position 1, matching the `INTEGER` without
        // NOT NULL used in createAllTables; changing either alone would fail this check.
        _columnsConfigItemsIkev2.put("id", TableInfo.Column("id", "INTEGER", false, 1, null, 1))
        _columnsConfigItemsIkev2.put("parentRegion", TableInfo.Column("parentRegion", "TEXT", true, 0, null,
            1))
        _columnsConfigItemsIkev2.put("config", TableInfo.Column("config", "TEXT", false, 0, null, 1))
        _columnsConfigItemsIkev2.put("dns", TableInfo.Column("dns", "TEXT", false, 0, null, 1))
        _columnsConfigItemsIkev2.put("domain", TableInfo.Column("domain", "TEXT", false, 0, null, 1))
        _columnsConfigItemsIkev2.put("ipv4", TableInfo.Column("ipv4", "TEXT", false, 0, null, 1))
        _columnsConfigItemsIkev2.put("onlineStatus", TableInfo.Column("onlineStatus", "INTEGER", false, 0,
            null, 1))
        val _foreignKeysConfigItemsIkev2: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        // Arguments are referenced table, ON DELETE action, ON UPDATE action, local columns and
        // referenced columns, matching the FOREIGN KEY clause in createAllTables; deleting a
        // region row in `ikev2` deletes every config_items_ikev2 row whose parentRegion equals it.
        _foreignKeysConfigItemsIkev2.add(TableInfo.ForeignKey("ikev2", "CASCADE", "NO ACTION",
            listOf("parentRegion"), listOf("region")))
        val _indicesConfigItemsIkev2: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoConfigItemsIkev2: TableInfo = TableInfo("config_items_ikev2", _columnsConfigItemsIkev2,
            _foreignKeysConfigItemsIkev2, _indicesConfigItemsIkev2)
        val _existingConfigItemsIkev2: TableInfo = TableInfo.read(connection,
            "config_items_ikev2")
        if (!_infoConfigItemsIkev2.equals(_existingConfigItemsIkev2)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |config_items_ikev2(com.alrelin.veepnnew.model.db.ConfigItemIkev2DBV2).
              | Expected:
              |""".trimMargin() + _infoConfigItemsIkev2 + """
              |
              | Found:
              |""".trimMargin() + _existingConfigItemsIkev2)
        }
        val _columnsConfigItemsTcp: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsConfigItemsTcp.put("id", TableInfo.Column("id", "INTEGER", false, 1, null, 1))
        _columnsConfigItemsTcp.put("parentRegion", TableInfo.Column("parentRegion", "TEXT", true, 0, null, 1))
        _columnsConfigItemsTcp.put("config", TableInfo.Column("config", "TEXT", false, 0, null, 1))
        _columnsConfigItemsTcp.put("dns", TableInfo.Column("dns", "TEXT", false, 0, null, 1))
        _columnsConfigItemsTcp.put("domain", TableInfo.Column("domain", "TEXT", false, 0, null, 1))
        _columnsConfigItemsTcp.put("ipv4", TableInfo.Column("ipv4", "TEXT", false, 0, null, 1))
        _columnsConfigItemsTcp.put("onlineStatus", TableInfo.Column("onlineStatus", "INTEGER", false, 0,
            null, 1))
        val _foreignKeysConfigItemsTcp: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        _foreignKeysConfigItemsTcp.add(TableInfo.ForeignKey("tcp", "CASCADE", "NO ACTION", listOf("parentRegion"),
            listOf("region")))
        val _indicesConfigItemsTcp: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoConfigItemsTcp: TableInfo = TableInfo("config_items_tcp", _columnsConfigItemsTcp,
            _foreignKeysConfigItemsTcp, _indicesConfigItemsTcp)
        val _existingConfigItemsTcp: TableInfo = TableInfo.read(connection,
            "config_items_tcp")
        if (!_infoConfigItemsTcp.equals(_existingConfigItemsTcp)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |config_items_tcp(com.alrelin.veepnnew.model.db.ConfigItemTcpDBV2).
              | Expected:
              |""".trimMargin() + _infoConfigItemsTcp + """
              |
              | Found:
              |""".trimMargin() + _existingConfigItemsTcp)
        }
        val _columnsConfigItemsWg: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsConfigItemsWg.put("id", TableInfo.Column("id", "INTEGER", false, 1, null, 1))
        _columnsConfigItemsWg.put("parentRegion", TableInfo.Column("parentRegion", "TEXT", true, 0, null, 1))
        _columnsConfigItemsWg.put("config", TableInfo.Column("config", "TEXT", false, 0, null, 1))
        _columnsConfigItemsWg.put("dns", TableInfo.Column("dns", "TEXT", false, 0, null, 1))
        _columnsConfigItemsWg.put("domain", TableInfo.Column("domain", "TEXT", false, 0, null, 1))
        _columnsConfigItemsWg.put("ipv4", TableInfo.Column("ipv4", "TEXT", false, 0, null, 1))
        _columnsConfigItemsWg.put("onlineStatus", TableInfo.Column("onlineStatus", "INTEGER", false, 0, null,
            1))
        val _foreignKeysConfigItemsWg: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        _foreignKeysConfigItemsWg.add(TableInfo.ForeignKey("wg", "CASCADE", "NO ACTION", listOf("parentRegion"),
            listOf("region")))
        val _indicesConfigItemsWg: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoConfigItemsWg: TableInfo = TableInfo("config_items_wg", _columnsConfigItemsWg,
            _foreignKeysConfigItemsWg, _indicesConfigItemsWg)
        val _existingConfigItemsWg: TableInfo = TableInfo.read(connection,
            "config_items_wg")
        if (!_infoConfigItemsWg.equals(_existingConfigItemsWg)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |config_items_wg(com.alrelin.veepnnew.model.db.ConfigItemWgDBV2).
              | Expected:
              |""".trimMargin() + _infoConfigItemsWg + """
              |
              | Found:
              |""".trimMargin() + _existingConfigItemsWg)
        }
        val _columnsConfigItemsUdp: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsConfigItemsUdp.put("id", TableInfo.Column("id", "INTEGER", false, 1, null, 1))
        _columnsConfigItemsUdp.put("parentRegion", TableInfo.Column("parentRegion", "TEXT", true, 0, null, 1))
        _columnsConfigItemsUdp.put("config", TableInfo.Column("config", "TEXT", false, 0, null, 1))
        _columnsConfigItemsUdp.put("dns", TableInfo.Column("dns", "TEXT", false, 0, null, 1))
        _columnsConfigItemsUdp.put("domain", TableInfo.Column("domain", "TEXT", false, 0, null, 1))
        _columnsConfigItemsUdp.put("ipv4", TableInfo.Column("ipv4", "TEXT", false, 0, null, 1))
        _columnsConfigItemsUdp.put("onlineStatus", TableInfo.Column("onlineStatus", "INTEGER", false, 0, null,
            1))
        val _foreignKeysConfigItemsUdp: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        // The UDP items' expected foreign key points at `upd`, the same parent named in
        // createAllTables.
        _foreignKeysConfigItemsUdp.add(TableInfo.ForeignKey("upd", "CASCADE", "NO ACTION",
            listOf("parentRegion"), listOf("region")))
        val _indicesConfigItemsUdp: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoConfigItemsUdp: TableInfo = TableInfo("config_items_udp", _columnsConfigItemsUdp,
            _foreignKeysConfigItemsUdp, _indicesConfigItemsUdp)
        val _existingConfigItemsUdp: TableInfo = TableInfo.read(connection,
            "config_items_udp")
        if (!_infoConfigItemsUdp.equals(_existingConfigItemsUdp)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |config_items_udp(com.alrelin.veepnnew.model.db.ConfigItemUdpDBV2).
              | Expected:
              |""".trimMargin() + _infoConfigItemsUdp + """
              |
              | Found:
              |""".trimMargin() + _existingConfigItemsUdp)
        }
        // Reached only when all eight tables match.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * No shadow tables or views exist, so both maps stay empty and only the eight named tables are
   * tracked.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf<String, String>()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf<String, Set<String>>()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "ikev2", "tcp", "upd", "wg",
        "config_items_ikev2", "config_items_tcp", "config_items_wg", "config_items_udp")
  }

  /**
   * true tells Room the schema has foreign keys, so it handles their checks while it empties the
   * tables; region tables are listed before the config_items tables that reference them.
   */
  public override fun clearAllTables() {
    super.performClear(true, "ikev2", "tcp", "upd", "wg", "config_items_ikev2", "config_items_tcp",
        "config_items_wg", "config_items_udp")
  }

  /**
   * Maps each DAO interface to the type converter classes its implementation reports, which Room
   * uses to check that those converters are supplied when the database is built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out
      Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> =
        mutableMapOf<KClass<out Any>, List<KClass<out Any>>>()
    _typeConvertersMap.put(ConnectionDao::class, UdpDao.getRequiredConverters())
    _typeConvertersMap.put(TcpDao::class, TcpDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(SyncStore::class, Ikev2Dao.getRequiredConverters())
    _typeConvertersMap.put(ConfigStore::class, WgDao.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migrations are declared, so this set and the list below are empty; an upgrade from an
   * older version relies on the builder, which here drops and recreates versions 1 to 6.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> =
        mutableSetOf<KClass<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf<Migration>()
    return _autoMigrations
  }

  /**
   * The getters return the lazily built DAO held in the matching field, so repeated calls share
   * one instance.
   */
  public override fun udpDao(): ConnectionDao = _udpDao.value

  public override fun tcpDao(): TcpDao = _tcpDao.value

  public override fun ikev2Dao(): SyncStore = _ikev2Dao.value

  public override fun wgDao(): ConfigStore = _wgDao.value
}
