/*
 * Defines the Room database for a single `location_ip` table, which stores a text `address` and an
 * optional integer `time` per text `region`. The open helper's delegate creates the table and the
 * master-hash row on first open, and validates the table's layout on later opens. It also forwards
 * create, open and destructive-migration events to any registered callbacks. The one DAO is
 * created lazily under double-checked locking. `clearAllTables` empties the table, then
 * checkpoints and vacuums the file.
 */
package com.brivono.data.store.global;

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

import app.plugin.source.PluginListSource;
import locationdao.PluginListSourceImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocationDatabase_Impl extends LocationDatabase {
    /**
     * This field is volatile so the unlocked read in `getLocationDao` sees a fully constructed
     * instance. It stays null until the first call.
     */
    private volatile PluginListSource pluginListSource;

    @Override
    public PluginListSource getLocationDao() {
        // Fast path: after the first creation the lock is never taken again.
        if (this.pluginListSource != null) {
            return this.pluginListSource;
        }
        PluginListSource pluginListSource;
        synchronized (this) {
            if (this.pluginListSource == null) {
                // The interface instance is a `PluginListSourceImpl` bound to this database.
                this.pluginListSource = new PluginListSourceImpl(this);
            }
            pluginListSource = this.pluginListSource;
        }
        return pluginListSource;
    }

    @Override
    public void clearAllTables() {
        // Calls from the main thread are rejected because the delete, the checkpoint and the
        // vacuum all block.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `location_ip`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint runs first so that `VACUUM` can
            // reclaim the freed pages. The returned cursor is closed straight away.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // `VACUUM` fails inside a transaction, so it only runs when no outer transaction is
            // still open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Only `location_ip` is observed. Change notifications would silently stop if the table
        // name here and the one in the SQL diverged.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "location_ip");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The schema version is 1. The identity hash given below must equal the one written into
        // `room_master_table`, or Room treats the file as a different schema.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // `time` carries no NOT NULL, so rows may leave it empty. `region` is the primary
                // key, so each region has at most one row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `location_ip` (`region` TEXT NOT NULL, `address` TEXT NOT NULL, `time` INTEGER, PRIMARY KEY(`region`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3ab81278ac587ff49df729ddd96575c2')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `location_ip`");
                if (LocationDatabase_Impl.this.mCallbacks != null) {
                    int size = LocationDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) LocationDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (LocationDatabase_Impl.this.mCallbacks != null) {
                    int size = LocationDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) LocationDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The handle is stored before the invalidation tracker is initialised and before
                // callbacks run, and both depend on it.
                LocationDatabase_Impl.this.mDatabase = db;
                LocationDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (LocationDatabase_Impl.this.mCallbacks != null) {
                    int size = LocationDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) LocationDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Expected layout: `region` is TEXT, not null and primary-key position 1.
                // `address` is TEXT, not null and not in the key. `time` is INTEGER and nullable.
                // A table whose `time` column was declared NOT NULL would fail the comparison.
                HashMap<String, TableInfo.Column> locationIpColumns = new HashMap<>(3);
                locationIpColumns.put("region", new TableInfo.Column("region", "TEXT", true, 1, null, 1));
                locationIpColumns.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, 1));
                locationIpColumns.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> locationIpForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> locationIpIndices = new HashSet<>(0);
                TableInfo expected = new TableInfo("location_ip", locationIpColumns, locationIpForeignKeys, locationIpIndices);
                TableInfo found = TableInfo.read(db, "location_ip");
                // A mismatch returns an invalid result whose message shows the expected and found
                // layouts side by side.
                if (!expected.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(false, "location_ip(com.brivono.data.model.local.db.LocationIpAddressDB).\n Expected:\n" + expected + "\n Found:\n" + found);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "3ab81278ac587ff49df729ddd96575c2", "2e07ffc4e5bbe934c0bc4b245e7da95a");
        SupportSQLiteOpenHelper.Configuration builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(builder);
    }

    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations exist, so an empty list is returned whatever specs are passed in.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // The DAO interface is mapped to the converter classes its implementation requires. Room
        // checks this map against the converters supplied when the database was built.
        HashMap converters = new HashMap();
        converters.put(PluginListSource.class, PluginListSourceImpl.getConverters());
        return converters;
    }
}
