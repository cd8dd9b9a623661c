/*
 * Defines the Room database holding four tables, `ikev2`, `tcp`, `upd` and `wg`, each keyed by a
 * text `region` with a text `items` column. The open helper's delegate creates the tables on first
 * open. It checks the live schema against the expected one on later opens, and forwards lifecycle
 * events to any registered `RoomDatabase.Callback`s. The DAO getters each create their instance
 * lazily, once, behind double-checked locking on `this`. The invalidation tracker, the schema
 * checks and `clearAllTables` must all name the same four tables.
 */
package com.alrelin.veepnnew.store.db.config;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.vpn.db.AccountRecordDao;
import app.vpn.db.ConfigRecordDao;
import app.vpn.db.Ikev2Dao;
import app.vpn.db.ProfileRecordDao;
import app.vpn.db.SlotRecordDao;
import app.vpn.db.TcpDao;
import app.vpn.db.UpdDao;
import app.vpn.db.WgDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ConfigDatabase_Impl extends ConfigDatabase {
    /**
     * Each DAO field is volatile so the unlocked read in its getter sees an instance fully
     * published by the synchronized block. Each one starts null and is assigned at most once.
     */
    private volatile ProfileRecordDao ikev2Dao;
    private volatile SlotRecordDao tcpDao;
    private volatile AccountRecordDao udpDao;
    private volatile ConfigRecordDao wgDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // These table names are what the tracker watches to notify observers. Leaving one out
        // would stop change notifications for that table. The shadow-table and view maps are empty
        // because the schema has no FTS tables and no views.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "ikev2", "tcp", "upd", "wg");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The `1` is the schema version. It must move together with the identity hash strings when
        // the table definitions change.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // All four tables share one shape, and `region` is the primary key. A second
                // insert for the same region therefore conflicts with the existing row rather than
                // adding one.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ikev2` (`region` TEXT NOT NULL, `items` TEXT NOT NULL, PRIMARY KEY(`region`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `tcp` (`region` TEXT NOT NULL, `items` TEXT NOT NULL, PRIMARY KEY(`region`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `upd` (`region` TEXT NOT NULL, `items` TEXT NOT NULL, PRIMARY KEY(`region`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `wg` (`region` TEXT NOT NULL, `items` TEXT NOT NULL, PRIMARY KEY(`region`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The master table stores the identity hash under the fixed id 42. On later opens
                // Room compares the stored hash with the one passed to `RoomOpenHelper` to detect
                // a schema change.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd63874c714f1131ed0a89f745b260553')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `ikev2`");
                db.execSQL("DROP TABLE IF EXISTS `tcp`");
                db.execSQL("DROP TABLE IF EXISTS `upd`");
                db.execSQL("DROP TABLE IF EXISTS `wg`");
                // `mCallbacks` may be null when no callbacks were registered, so every
                // notification loop guards it first.
                if (ConfigDatabase_Impl.this.mCallbacks != null) {
                    int size = ConfigDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) ConfigDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (ConfigDatabase_Impl.this.mCallbacks != null) {
                    int size = ConfigDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) ConfigDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // `mDatabase` is set before the tracker is initialised, so the tracker and the
                // `onOpen` callbacks both see the open handle.
                ConfigDatabase_Impl.this.mDatabase = db;
                ConfigDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (ConfigDatabase_Impl.this.mCallbacks != null) {
                    int size = ConfigDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) ConfigDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Before any migration runs, FTS sync triggers are removed so that stale triggers
                // cannot fire against changed tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // For `region` the column is expected to be TEXT, NOT NULL, with primary-key
                // position 1. `items` has position 0, which means it is not part of the key. A
                // table whose column types or nullability differ fails the `equals` check below.
                HashMap<String, TableInfo.Column> ikev2Columns = new HashMap<>(2);
                ikev2Columns.put("region", new TableInfo.Column("region", "TEXT", true, 1, null, 1));
                ikev2Columns.put("items", new TableInfo.Column("items", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> ikev2ForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> ikev2Indices = new HashSet<>(0);
                TableInfo ikev2Expected = new TableInfo("ikev2", ikev2Columns, ikev2ForeignKeys, ikev2Indices);
                TableInfo ikev2Found = TableInfo.read(db, "ikev2");
                // Only the first mismatching table is reported, checked in the order ikev2, tcp,
                // upd, wg. The message carries both the expected and the found layout.
                if (!ikev2Expected.equals(ikev2Found)) {
                    return new RoomOpenHelper.ValidationResult(false, "ikev2(com.alrelin.veepnnew.model.db.ConfigIkev2DBV2).\n Expected:\n" + ikev2Expected + "\n Found:\n" + ikev2Found);
                }
                HashMap<String, TableInfo.Column> tcpColumns = new HashMap<>(2);
                tcpColumns.put("region", new TableInfo.Column("region", "TEXT", true, 1, null, 1));
                tcpColumns.put("items", new TableInfo.Column("items", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> tcpForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> tcpIndices = new HashSet<>(0);
                TableInfo tcpExpected = new TableInfo("tcp", tcpColumns, tcpForeignKeys, tcpIndices);
                TableInfo tcpFound = TableInfo.read(db, "tcp");
                if (!tcpExpected.equals(tcpFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "tcp(com.alrelin.veepnnew.model.db.ConfigTcpDBV2).\n Expected:\n" + tcpExpected + "\n Found:\n" + tcpFound);
                }
                HashMap<String, TableInfo.Column> udpColumns = new HashMap<>(2);
                udpColumns.put("region", new TableInfo.Column("region", "TEXT", true, 1, null, 1));
                udpColumns.put("items", new TableInfo.Column("items", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> udpForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> udpIndices = new HashSet<>(0);
                TableInfo udpExpected = new TableInfo("upd", udpColumns, udpForeignKeys, udpIndices);
                TableInfo udpFound = TableInfo.read(db, "upd");
                if (!udpExpected.equals(udpFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "upd(com.alrelin.veepnnew.model.db.ConfigUdpDBV2).\n Expected:\n" + udpExpected + "\n Found:\n" + udpFound);
                }
                HashMap<String, TableInfo.Column> wgColumns = new HashMap<>(2);
                wgColumns.put("region", new TableInfo.Column("region", "TEXT", true, 1, null, 1));
                wgColumns.put("items", new TableInfo.Column("items", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> wgForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> wgIndices = new HashSet<>(0);
                TableInfo wgExpected = new TableInfo("wg", wgColumns, wgForeignKeys, wgIndices);
                TableInfo wgFound = TableInfo.read(db, "wg");
                if (!wgExpected.equals(wgFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "wg(com.alrelin.veepnnew.model.db.ConfigWgDBV2).\n Expected:\n" + wgExpected + "\n Found:\n" + wgFound);
                }
                // The schema is valid only when all four tables matched exactly.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "d63874c714f1131ed0a89f745b260553", "60bde7fc03afcef43d6fea6ac1adb139");
        // The helper is wrapped in a SQLite open-helper configuration using the caller's context
        // and database name. It is then built by whatever factory the database configuration
        // supplies.
        SupportSQLiteOpenHelper.Configuration builder = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openHelper).build();
        return config.sqliteOpenHelperFactory.create(builder);
    }

    @Override
    public void clearAllTables() {
        // `assertNotMainThread` rejects calls from the main thread, because the deletes and the
        // `VACUUM` below block.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // All four deletes run in a single transaction, so either every table is emptied or,
            // on failure, none are.
            super.beginTransaction();
            db.execSQL("DELETE FROM `ikev2`");
            db.execSQL("DELETE FROM `tcp`");
            db.execSQL("DELETE FROM `upd`");
            db.execSQL("DELETE FROM `wg`");
            super.setTransactionSuccessful();
        } finally {
            // The `finally` block always ends the transaction, even when a delete throws, so the
            // database is not left inside an open transaction.
            super.endTransaction();
            // A full WAL checkpoint moves the deleted pages back into the main file before
            // `VACUUM` shrinks it. The cursor is closed at once because only the side effect
            // matters.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // `VACUUM` cannot run inside a transaction. It is skipped when this call is nested in
            // an outer transaction that is still open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public AccountRecordDao getFirstDao() {
        // Fast path: once the instance exists it is returned without taking the lock.
        if (this.udpDao != null) {
            return this.udpDao;
        }
        AccountRecordDao accountRecordDao;
        synchronized (this) {
            if (this.udpDao == null) {
                // The instance returned as `AccountRecordDao` is an `Ikev2Dao`, and it is kept in
                // `udpDao`.
                this.udpDao = new Ikev2Dao(this);
            }
            accountRecordDao = this.udpDao;
        }
        return accountRecordDao;
    }

    @Override
    public SlotRecordDao getSecondDao() {
        if (this.tcpDao != null) {
            return this.tcpDao;
        }
        SlotRecordDao slotRecordDao;
        synchronized (this) {
            if (this.tcpDao == null) {
                // The instance returned as `SlotRecordDao` is a `TcpDao`, and it is kept in
                // `tcpDao`.
                this.tcpDao = new TcpDao(this);
            }
            slotRecordDao = this.tcpDao;
        }
        return slotRecordDao;
    }

    @Override
    public ProfileRecordDao getThirdDao() {
        if (this.ikev2Dao != null) {
            return this.ikev2Dao;
        }
        ProfileRecordDao profileRecordDao;
        synchronized (this) {
            if (this.ikev2Dao == null) {
                // The instance returned as `ProfileRecordDao` is an `UpdDao`, and it is kept in
                // `ikev2Dao`.
                this.ikev2Dao = new UpdDao(this);
            }
            profileRecordDao = this.ikev2Dao;
        }
        return profileRecordDao;
    }

    @Override
    public ConfigRecordDao getFourthDao() {
        if (this.wgDao != null) {
            return this.wgDao;
        }
        ConfigRecordDao configRecordDao;
        synchronized (this) {
            if (this.wgDao == null) {
                // The instance returned as `ConfigRecordDao` is a `WgDao`, and it is kept in
                // `wgDao`.
                this.wgDao = new WgDao(this);
            }
            configRecordDao = this.wgDao;
        }
        return configRecordDao;
    }

    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations are declared, so the list is empty whatever specs are passed in.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO interface is mapped to the converter classes its implementation reports. Room
        // uses this map to check that those converters were supplied when the database was built.
        HashMap converters = new HashMap();
        converters.put(ProfileRecordDao.class, UpdDao.getRequiredConverters());
        converters.put(SlotRecordDao.class, TcpDao.getRequiredConverters());
        converters.put(AccountRecordDao.class, Ikev2Dao.getRequiredConverters());
        converters.put(ConfigRecordDao.class, WgDao.getRequiredConverters());
        return converters;
    }
}
