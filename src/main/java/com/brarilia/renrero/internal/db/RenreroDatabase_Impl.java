/*
 * Room database implementation over two tables, installed_apk_info (keyed by package_name) and
 * upload_package_info (keyed by digest). Each DAO is created lazily, once per database, under
 * double-checked locking. The open delegate declares schema version 6. It creates the tables and
 * stores the identity hash in room_master_table, starts invalidation tracking on open, and after
 * migrations compares each table's real layout with the expected one, checking installed_apk_info
 * first and upload_package_info only if the first matches.
 */
package com.brarilia.renrero.internal.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import installedapps.InstalledApkDaoImpl;

public final class RenreroDatabase_Impl extends RenreroDatabase {
    /**
     * Volatile so the unlocked null check in the getters sees a fully built DAO published by
     * another thread.
     */
    private volatile PackageInfoDao _packageInfoDao;
    private volatile UploadInfoDao _uploadInfoDao;

    @Override
    public void clearAllTables() {
        // The false flag tells Room that no table has foreign keys, which matches the empty
        // foreign-key sets checked during validation.
        super.performClear(false, "installed_apk_info", "upload_package_info");
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the schema has no shadow (FTS) tables and no views; the
        // tracker watches just the two entity tables.
        HashMap _shadowTablesMap = new HashMap(0);
        HashMap _viewTables = new HashMap(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "installed_apk_info", "upload_package_info");
    }

    @Override
    public List getAutoMigrations(Map autoMigrationSpecs) {
        // No auto-migrations are declared, so this list is empty and no specs are required.
        return new ArrayList<>();
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // The value comes from InstalledApkDaoImpl, the same class that packageInfoDao()
        // instantiates for this key.
        _typeConvertersMap.put(PackageInfoDao.class, InstalledApkDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(UploadInfoDao.class, UploadInfoDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public PackageInfoDao packageInfoDao() {
        // Fast path without locking once the DAO exists.
        if (_packageInfoDao != null) {
            return _packageInfoDao;
        }
        synchronized(this) {
            // Checked again under the lock so that two threads racing past the first check still
            // share one instance.
            if(_packageInfoDao == null) {
                _packageInfoDao = new InstalledApkDaoImpl(this);
            }
            return _packageInfoDao;
        }
    }

    @Override
    public UploadInfoDao uploadInfoDao() {
        if (_uploadInfoDao != null) {
            return _uploadInfoDao;
        }
        synchronized(this) {
            // Same double-checked pattern as packageInfoDao, with this field guarded by the same
            // monitor.
            if(_uploadInfoDao == null) {
                _uploadInfoDao = new UploadInfoDaoImpl(this);
            }
            return _uploadInfoDao;
        }
    }

    @Override
    protected RoomOpenDelegate createOpenDelegate() {
        // The first hash must equal the value written into room_master_table in createAllTables;
        // Room compares the stored hash with this one when it opens an existing file.
        final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(6, "a1b671495c817b1334e0b2c07532acbc", "6e651a9b7dca1dda128f318c1539f33a") {
            // Creates the tables and records the identity hash
            public void createAllTables(SQLiteConnection _db) {
                // Every column, type and NOT NULL flag here must match the TableInfo.Column
                // entries in onValidateSchema; changing one side alone makes validation fail on
                // the next open.
                SQLite.execSQL(_db, "CREATE TABLE IF NOT EXISTS `installed_apk_info` (`package_name` TEXT NOT NULL, `version_name` TEXT, `version_code` INTEGER NOT NULL, `package_installer` TEXT, `install_date` INTEGER NOT NULL, `last_update_date` INTEGER NOT NULL, `home_activity` TEXT, `launcher_activity` TEXT, `launcher_icon_present` INTEGER, `device_admin` INTEGER, `system_app` INTEGER, `sdk_min_version` INTEGER NOT NULL, `sdk_target_version` INTEGER NOT NULL, `sha256` TEXT NOT NULL, `dex_size` INTEGER NOT NULL, `size` INTEGER NOT NULL, `parent_apk_sha256` TEXT, `apc_detection` TEXT, `apc_category` INTEGER NOT NULL, `apc_ttl` INTEGER NOT NULL, `signatures` TEXT, `random_activity_name` INTEGER NOT NULL, `random_application_name` INTEGER NOT NULL, `random_action_name` INTEGER NOT NULL, `random_service_name` INTEGER NOT NULL, `masked_device_admin` INTEGER NOT NULL, `status` TEXT NOT NULL, `valid_zip_aligned` INTEGER NOT NULL, `valid_signatures` INTEGER NOT NULL, `result` TEXT NOT NULL, `avkccert_version` TEXT NOT NULL, `isInstalled` INTEGER NOT NULL, PRIMARY KEY(`package_name`))");
                SQLite.execSQL(_db, "CREATE TABLE IF NOT EXISTS `upload_package_info` (`digest` TEXT NOT NULL, `package_name` TEXT NOT NULL, `package_path` TEXT NOT NULL, `ttl` INTEGER NOT NULL, `modified_at` INTEGER NOT NULL, PRIMARY KEY(`digest`))");
                // The fixed id 42 keeps a single row, which INSERT OR REPLACE overwrites each time
                // the tables are created.
                SQLite.execSQL(_db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                SQLite.execSQL(_db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a1b671495c817b1334e0b2c07532acbc')");
            }

            // Drops the tables
            public void dropAllTables(SQLiteConnection _db) {
                // Only the two entity tables are dropped; room_master_table is left in place.
                SQLite.execSQL(_db, "DROP TABLE IF EXISTS `installed_apk_info`");
                SQLite.execSQL(_db, "DROP TABLE IF EXISTS `upload_package_info`");
            }

            public void onCreate(SQLiteConnection _db) {
            }

            public void onOpen(SQLiteConnection _db) {
                RenreroDatabase_Impl.this.internalInitInvalidationTracker(_db);
            }

            public void onPreMigrate(SQLiteConnection _db) {
            }

            public void onPostMigrate(SQLiteConnection _db) {
                // Runs after any migration; this schema declares no shadow tables, so no FTS
                // triggers of its own are expected.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Compares the expected table layouts with the ones found in the database
            public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection _db) {
                // Capacity 32 matches the 32 columns put below, the same count as in the CREATE
                // TABLE for installed_apk_info.
                HashMap<String, TableInfo.Column> _columnsInstalledApkInfo = new HashMap(32);
                // The third argument is the NOT NULL flag and the fourth is the primary-key
                // position: package_name is TEXT NOT NULL and the only key column, so it gets true
                // and 1.
                _columnsInstalledApkInfo.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1, null, 1));
                // version_name has no NOT NULL in the CREATE TABLE, so it gets false; non-key
                // columns get position 0.
                _columnsInstalledApkInfo.put("version_name", new TableInfo.Column("version_name", "TEXT", false, 0, null, 1));
                _columnsInstalledApkInfo.put("version_code", new TableInfo.Column("version_code", "INTEGER", true, 0, null, 1));
                _columnsInstalledApkInfo.put("package_installer", new TableInfo.Column("package_installer", "TEXT", false, 0, null, 1));
                _columnsInstalledApkInfo.put("install_date", new TableInfo.Column("install_date", "INTEGER", true, 0, null, 1));
                _columnsInstalledApkInfo.put("last_update_date", new TableInfo.Column("last_update_date", "INTEGER", true, 0, null, 1));
                _columnsInstalledApkInfo.put("home_activity", new TableInfo.Column("home_activity", "TEXT", false, 0, null, 1));
                _columnsInstalledApkInfo.put("launcher_activity", new TableInfo.Column("launcher_activity", "TEXT", false, 0, null, 1));
                // Nullable INTEGER columns such as launcher_icon_present, device_admin and
                // system_app get false here because their CREATE TABLE entries lack NOT NULL.
                _columnsInstalledApkInfo.put("launcher_icon_present", new TableInfo.Column("launcher_icon_present", "INTEGER", false, 0, null, 1));
                _columnsInstalledApkInfo.put("device_admin", new TableInfo.Column("device_admin", "INTEGER", false, 0, null, 1));
                _columnsInstalledApkInfo.put("system_app", new TableInfo.Column("system_app", "INTEGER", false, 0, null, 1));
                _columnsInstalledApkInfo.put("sdk_min_version", new TableInfo.Column("sdk_min_version", "INTEGER", true, 0, null, 1));
                _columnsInstalledApkInfo.put("sdk_target_version", new TableInfo.Column("sdk_target_version", "INTEGER", true, 0, null, 1));
                _columnsInstalledApkInfo.put("sha256", new TableInfo.Column("sha256", "TEXT", true, 0, null, 1));
                _columnsInstalledApkInfo.put("dex_size", new TableInfo.Column("dex_size", "INTEGER", true, 0, null, 1));
                _columnsInstalledApkInfo.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                _columnsInstalledApkInfo.put("parent_apk_sha256", new TableInfo.Column("parent_apk_sha256", "TEXT", false, 0, null, 1));
                _columnsInstalledApkInfo.put("apc_detection", new TableInfo.Column("apc_detection", "TEXT", false, 0, null, 1));
                _columnsInstalledApkInfo.put("apc_category", new TableInfo.Column("apc_category", "INTEGER", true, 0, null, 1));
                _columnsInstalledApkInfo.put("apc_ttl", new TableInfo.Column("apc_ttl", "INTEGER", true, 0, null, 1));
                _columnsInstalledApkInfo.put("signatures", new TableInfo.Column("signatures", "TEXT", false, 0, null, 1));
                _columnsInstalledApkInfo.put("random_activity_name", new TableInfo.Column("random_activity_name", "INTEGER", true, 0, null, 1));
                _columnsInstalledApkInfo.put("random_application_name", new TableInfo.Column("random_application_name", "INTEGER", true, 0, null, 1));
                _columnsInstalledApkInfo.put("random_action_name", new TableInfo.Column("random_action_name", "INTEGER", true, 0, null, 1));
                _columnsInstalledApkInfo.put("random_service_name", new TableInfo.Column("random_service_name", "INTEGER", true, 0, null, 1));
                _columnsInstalledApkInfo.put("masked_device_admin", new TableInfo.Column("masked_device_admin", "INTEGER", true, 0, null, 1));
                _columnsInstalledApkInfo.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
                _columnsInstalledApkInfo.put("valid_zip_aligned", new TableInfo.Column("valid_zip_aligned", "INTEGER", true, 0, null, 1));
                _columnsInstalledApkInfo.put("valid_signatures", new TableInfo.Column("valid_signatures", "INTEGER", true, 0, null, 1));
                _columnsInstalledApkInfo.put("result", new TableInfo.Column("result", "TEXT", true, 0, null, 1));
                _columnsInstalledApkInfo.put("avkccert_version", new TableInfo.Column("avkccert_version", "TEXT", true, 0, null, 1));
                _columnsInstalledApkInfo.put("isInstalled", new TableInfo.Column("isInstalled", "INTEGER", true, 0, null, 1));
                // Both sets are empty, so any foreign key or index found in the real table makes
                // the comparison fail.
                HashSet _foreignKeysInstalledApkInfo = new HashSet(0);
                HashSet _indicesInstalledApkInfo = new HashSet(0);
                TableInfo _infoInstalledApkInfo = new TableInfo("installed_apk_info", _columnsInstalledApkInfo, _foreignKeysInstalledApkInfo, _indicesInstalledApkInfo);
                // Reads the table's actual columns, keys and indices from the open connection.
                TableInfo _existingInstalledApkInfo = TableInfo.read(_db, "installed_apk_info");
                // On a mismatch the message names the table and its entity class and prints both
                // the expected and the found layouts.
                if (!_infoInstalledApkInfo.equals(_existingInstalledApkInfo)) {
                    return new RoomOpenDelegate.ValidationResult(false, "installed_apk_info(com.brarilia.renrero.internal.db.AntivirusPackageInfo).\n Expected:\n" + _infoInstalledApkInfo + "\n Found:\n" + _existingInstalledApkInfo);
                } else {
                    // Reached only when installed_apk_info matched; five columns, sized to match.
                    HashMap<String, TableInfo.Column> _columnsUploadPackageInfo = new HashMap(5);
                    // digest is the sole primary key, at position 1, as in its CREATE TABLE.
                    _columnsUploadPackageInfo.put("digest", new TableInfo.Column("digest", "TEXT", true, 1, null, 1));
                    _columnsUploadPackageInfo.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, 1));
                    _columnsUploadPackageInfo.put("package_path", new TableInfo.Column("package_path", "TEXT", true, 0, null, 1));
                    // ttl and modified_at are INTEGER NOT NULL, matching their CREATE TABLE
                    // entries.
                    _columnsUploadPackageInfo.put("ttl", new TableInfo.Column("ttl", "INTEGER", true, 0, null, 1));
                    _columnsUploadPackageInfo.put("modified_at", new TableInfo.Column("modified_at", "INTEGER", true, 0, null, 1));
                    HashSet _foreignKeysUploadPackageInfo = new HashSet(0);
                    HashSet _indicesUploadPackageInfo = new HashSet(0);
                    TableInfo _infoUploadPackageInfo = new TableInfo("upload_package_info", _columnsUploadPackageInfo, _foreignKeysUploadPackageInfo, _indicesUploadPackageInfo);
                    TableInfo _existingUploadPackageInfo = TableInfo.read(_db, "upload_package_info");
                    // Same comparison for the second table; a missing or altered column ends
                    // validation here.
                    if (!_infoUploadPackageInfo.equals(_existingUploadPackageInfo)) {
                        return new RoomOpenDelegate.ValidationResult(false, "upload_package_info(com.brarilia.renrero.internal.db.UploadPackageInfo).\n Expected:\n" + _infoUploadPackageInfo + "\n Found:\n" + _existingUploadPackageInfo);
                    } else {
                        // Both tables match their expected layouts, so validation passes with no
                        // message.
                        return new RoomOpenDelegate.ValidationResult(true, null);
                    }
                }
            }
        };
        return _openDelegate;
    }
}
