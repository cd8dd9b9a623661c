/*
 * Stores AntivirusPackageInfo records in the SQLite table installed_apk_info through a Room
 * database, mapping each of its 32 columns to and from an entity. The constructor builds three
 * adapters: an insert-or-replace adapter, and update and delete adapters that both match rows by
 * package_name. insert and insertAll use the first adapter, updateAll uses the second, and
 * deleteByName prepares its own statement. Reads prepare a SELECT, find column positions by name,
 * and rebuild entities row by row. Every method runs through DBUtil.performBlocking; writes run
 * inside a transaction and reads run read-only.
 */
package installedapps;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;

import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.brarilia.renrero.internal.db.AntivirusPackageInfo;
import com.brarilia.renrero.internal.db.PackageInfoDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements PackageInfoDao. Every field is final and set once in the constructor, and no method
 * changes instance state, so each call depends only on its arguments and on what the database
 * holds.
 */
public final class InstalledApkDaoImpl implements PackageInfoDao {
  /**
   * Database that every performBlocking call runs against; it supplies the connection that the
   * adapters and prepared statements use.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the 32-value INSERT OR REPLACE statement; insert and insertAll both use it,
   * so they share one column mapping.
   */
  private final EntityInsertAdapter<AntivirusPackageInfo> __insertionAdapterOfAntivirusPackageInfo;

  /**
   * Binds only the package name into a DELETE keyed on package_name, so no other entity field
   * affects which row it removes.
   */
  private final EntityDeleteOrUpdateAdapter<AntivirusPackageInfo> __deletionAdapterOfAntivirusPackageInfo;

  /**
   * Binds all 32 column values plus the package name again for the WHERE clause, 33 parameters in
   * total; updateAll uses it.
   */
  private final EntityDeleteOrUpdateAdapter<AntivirusPackageInfo> __updateAdapterOfAntivirusPackageInfo;

  /**
   * Creating the adapters only defines their SQL and bind logic; the statements are prepared on a
   * connection later, when insert or handleMultiple is called.
   */
  public InstalledApkDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAntivirusPackageInfo = new EntityInsertAdapter<AntivirusPackageInfo>() {
      @Override
      protected String createQuery() {
        // When the new row conflicts on a unique or primary-key column, SQLite deletes the old row
        // and inserts the new one, so the whole record is overwritten instead of failing.
        // Placeholder n must match bind index n below; adding a column means editing this list,
        // both bind methods and both readers.
        return "INSERT OR REPLACE INTO `installed_apk_info` (`package_name`,`version_name`,`version_code`,`package_installer`,`install_date`,`last_update_date`,`home_activity`,`launcher_activity`,`launcher_icon_present`,`device_admin`,`system_app`,`sdk_min_version`,`sdk_target_version`,`sha256`,`dex_size`,`size`,`parent_apk_sha256`,`apc_detection`,`apc_category`,`apc_ttl`,`signatures`,`random_activity_name`,`random_application_name`,`random_action_name`,`random_service_name`,`masked_device_admin`,`status`,`valid_zip_aligned`,`valid_signatures`,`result`,`avkccert_version`,`isInstalled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 32 placeholders in column-list order. Nullable String and Integer getters bind
      // SQL NULL when they return null; the remaining numeric and boolean getters are bound as
      // numbers with no null check.
      @Override
      protected void bind(final SQLiteStatement statement,
          final AntivirusPackageInfo entity) {
        // The null check comes first because bindText needs a non-null String; a null package name
        // is stored as NULL.
        if (entity.getPackageName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPackageName());
        }
        if (entity.getVersionName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getVersionName());
        }
        // The version code is bound as a long with no null check, and the readers read it back
        // with a cast to int.
        statement.bindLong(3, entity.getVersionCode());
        if (entity.getPackageInstaller() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getPackageInstaller());
        }
        statement.bindLong(5, entity.getInstallDate());
        statement.bindLong(6, entity.getLastUpdateDate());
        if (entity.getHomeActivity() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getHomeActivity());
        }
        if (entity.getLauncherActivity() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getLauncherActivity());
        }
        // These three nullable Integer columns keep NULL separate from 0, so a record read back
        // can tell a missing value from a stored zero.
        if (entity.getLauncherIconPresent() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getLauncherIconPresent());
        }
        if (entity.getDeviceAdmin() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getDeviceAdmin());
        }
        if (entity.getSystemApp() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getSystemApp());
        }
        statement.bindLong(12, entity.getSdkMinVersion());
        statement.bindLong(13, entity.getSdkTargetVersion());
        if (entity.getSha256() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getSha256());
        }
        statement.bindLong(15, entity.getDexSize());
        statement.bindLong(16, entity.getSize());
        if (entity.getParent_apk_sha256() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getParent_apk_sha256());
        }
        if (entity.getApcDetection() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getApcDetection());
        }
        statement.bindLong(19, entity.getApcCategory());
        statement.bindLong(20, entity.getApcTTL());
        if (entity.getSignatures() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getSignatures());
        }
        // Booleans are stored as 1 or 0. The readers treat any non-zero value as true, so 1 comes
        // back as true and 0 as false.
        final int _tmp = entity.getRandomActivityName() ? 1 : 0;
        statement.bindLong(22, _tmp);
        final int _tmp_1 = entity.getRandomApplicationName() ? 1 : 0;
        statement.bindLong(23, _tmp_1);
        final int _tmp_2 = entity.getRandomActionName() ? 1 : 0;
        statement.bindLong(24, _tmp_2);
        final int _tmp_3 = entity.getRandomServiceName() ? 1 : 0;
        statement.bindLong(25, _tmp_3);
        final int _tmp_4 = entity.getMaskedDeviceAdmin() ? 1 : 0;
        statement.bindLong(26, _tmp_4);
        if (entity.getStatus() == null) {
          statement.bindNull(27);
        } else {
          statement.bindText(27, entity.getStatus());
        }
        final int _tmp_5 = entity.getValidZipAligned() ? 1 : 0;
        statement.bindLong(28, _tmp_5);
        final int _tmp_6 = entity.getValidSignatures() ? 1 : 0;
        statement.bindLong(29, _tmp_6);
        if (entity.getResult() == null) {
          statement.bindNull(30);
        } else {
          statement.bindText(30, entity.getResult());
        }
        if (entity.getAvkccert_version() == null) {
          statement.bindNull(31);
        } else {
          statement.bindText(31, entity.getAvkccert_version());
        }
        // isInstalled is bound last, at index 32. The readers' entity constructor does not take
        // this value, so they set it afterwards with setInstalled.
        final int _tmp_7 = entity.isInstalled() ? 1 : 0;
        statement.bindLong(32, _tmp_7);
      }
    };
    // Deletes the row whose package_name equals the entity's package name. When the name is null,
    // the test package_name = NULL matches no row in SQL.
    this.__deletionAdapterOfAntivirusPackageInfo = new EntityDeleteOrUpdateAdapter<AntivirusPackageInfo>() {
      @Override
      protected String createQuery() {
        return "DELETE FROM `installed_apk_info` WHERE `package_name` = ?";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final AntivirusPackageInfo entity) {
        if (entity.getPackageName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPackageName());
        }
      }
    };
    // Rewrites every column of the row that has the entity's package name. A package with no
    // existing row stays absent, because UPDATE never inserts.
    this.__updateAdapterOfAntivirusPackageInfo = new EntityDeleteOrUpdateAdapter<AntivirusPackageInfo>() {
      @Override
      protected String createQuery() {
        // With ABORT, a constraint violation undoes this statement's changes and raises an error,
        // which leaves updateAll's performBlocking block.
        return "UPDATE OR ABORT `installed_apk_info` SET `package_name` = ?,`version_name` = ?,`version_code` = ?,`package_installer` = ?,`install_date` = ?,`last_update_date` = ?,`home_activity` = ?,`launcher_activity` = ?,`launcher_icon_present` = ?,`device_admin` = ?,`system_app` = ?,`sdk_min_version` = ?,`sdk_target_version` = ?,`sha256` = ?,`dex_size` = ?,`size` = ?,`parent_apk_sha256` = ?,`apc_detection` = ?,`apc_category` = ?,`apc_ttl` = ?,`signatures` = ?,`random_activity_name` = ?,`random_application_name` = ?,`random_action_name` = ?,`random_service_name` = ?,`masked_device_admin` = ?,`status` = ?,`valid_zip_aligned` = ?,`valid_signatures` = ?,`result` = ?,`avkccert_version` = ?,`isInstalled` = ? WHERE `package_name` = ?";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final AntivirusPackageInfo entity) {
        if (entity.getPackageName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPackageName());
        }
        if (entity.getVersionName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getVersionName());
        }
        statement.bindLong(3, entity.getVersionCode());
        if (entity.getPackageInstaller() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getPackageInstaller());
        }
        statement.bindLong(5, entity.getInstallDate());
        statement.bindLong(6, entity.getLastUpdateDate());
        if (entity.getHomeActivity() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getHomeActivity());
        }
        if (entity.getLauncherActivity() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getLauncherActivity());
        }
        if (entity.getLauncherIconPresent() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getLauncherIconPresent());
        }
        if (entity.getDeviceAdmin() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getDeviceAdmin());
        }
        if (entity.getSystemApp() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getSystemApp());
        }
        statement.bindLong(12, entity.getSdkMinVersion());
        statement.bindLong(13, entity.getSdkTargetVersion());
        if (entity.getSha256() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getSha256());
        }
        statement.bindLong(15, entity.getDexSize());
        statement.bindLong(16, entity.getSize());
        if (entity.getParent_apk_sha256() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getParent_apk_sha256());
        }
        if (entity.getApcDetection() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getApcDetection());
        }
        statement.bindLong(19, entity.getApcCategory());
        statement.bindLong(20, entity.getApcTTL());
        if (entity.getSignatures() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getSignatures());
        }
        final int _tmp = entity.getRandomActivityName() ? 1 : 0;
        statement.bindLong(22, _tmp);
        final int _tmp_1 = entity.getRandomApplicationName() ? 1 : 0;
        statement.bindLong(23, _tmp_1);
        final int _tmp_2 = entity.getRandomActionName() ? 1 : 0;
        statement.bindLong(24, _tmp_2);
        final int _tmp_3 = entity.getRandomServiceName() ? 1 : 0;
        statement.bindLong(25, _tmp_3);
        final int _tmp_4 = entity.getMaskedDeviceAdmin() ? 1 : 0;
        statement.bindLong(26, _tmp_4);
        if (entity.getStatus() == null) {
          statement.bindNull(27);
        } else {
          statement.bindText(27, entity.getStatus());
        }
        final int _tmp_5 = entity.getValidZipAligned() ? 1 : 0;
        statement.bindLong(28, _tmp_5);
        final int _tmp_6 = entity.getValidSignatures() ? 1 : 0;
        statement.bindLong(29, _tmp_6);
        if (entity.getResult() == null) {
          statement.bindNull(30);
        } else {
          statement.bindText(30, entity.getResult());
        }
        if (entity.getAvkccert_version() == null) {
          statement.bindNull(31);
        } else {
          statement.bindText(31, entity.getAvkccert_version());
        }
        final int _tmp_7 = entity.isInstalled() ? 1 : 0;
        statement.bindLong(32, _tmp_7);
        // Parameter 33 feeds the WHERE clause with the same package name as parameter 1, so the
        // key column is matched and written back unchanged. For example, an entity named "a.b"
        // updates only the row whose package_name is "a.b".
        if (entity.getPackageName() == null) {
          statement.bindNull(33);
        } else {
          statement.bindText(33, entity.getPackageName());
        }
      }
    };
  }

  /**
   * Inserts or replaces every record in the list inside one write transaction, so a failure
   * partway through commits none of them.
   */
  @Override
  public void insertAll(final List<AntivirusPackageInfo> packages) {
    // The arguments are (database, read-only = false, in-transaction = true). The lambda returns
    // null because the block must produce a value even when there is nothing to return.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfAntivirusPackageInfo.insert(_connection, packages);
      return null;
    });
  }

  /**
   * Single-record form of insertAll, with the same replace-on-conflict behavior, also run in its
   * own write transaction.
   */
  @Override
  public void insert(final AntivirusPackageInfo apkPackage) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfAntivirusPackageInfo.insert(_connection, apkPackage);
      return null;
    });
  }

  /**
   * Applies the update adapter to every record in one transaction. Records without a matching row
   * change nothing, and the affected-row count that handleMultiple returns is discarded.
   */
  public void updateAll(final List<AntivirusPackageInfo> apkPackages) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Each entity is bound and stepped in turn on the same connection, so all updates share the
      // enclosing transaction.
      __updateAdapterOfAntivirusPackageInfo.handleMultiple(_connection, apkPackages);
      return null;
    });
  }

  /**
   * Needs only a name, not a whole entity. A name with no matching row deletes nothing and raises
   * no error.
   */
  @Override
  public void deleteByName(final String packageName) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The statement is prepared on the connection this transaction provides, so it is bound, run
      // and closed within the same block.
      final SQLiteStatement _stmt = _connection.prepare("DELETE FROM installed_apk_info WHERE package_name=?");
      try {
        int _argIndex = 1;
        // A null name binds NULL. Because package_name=NULL is never true in SQL, nothing is
        // deleted, not even rows whose package_name is NULL.
        if (packageName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, packageName);
        }
        // Runs the DELETE. step returns false for a statement that produces no rows, and that
        // result is ignored.
        _stmt.step();
      } finally {
        // Closing in finally releases the prepared statement even when binding or stepping throws.
        _stmt.close();
      }
      return null;
    });
  }

  /**
   * Runs a query the caller builds and reads the first column of its first row as an int. For
   * example, a SELECT COUNT(*) over three matching rows returns 3, and a query that yields no rows
   * returns 0.
   */
  @Override
  public int count(final SupportSQLiteQuery query) {
    // The SupportSQLiteQuery is turned into Room's raw-query form before the block runs, so its
    // SQL text and argument binder can be applied to a prepared SQLiteStatement.
    final RoomRawQuery _rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
    final String _sql = _rawQuery.getSql();
    // Uses a read-only connection with no transaction; the Object that performBlocking returns is
    // cast to Integer and unboxed to int.
    return (Integer) DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Applies the caller's argument binding before stepping; SQLite treats any placeholder
        // left unbound as NULL.
        _rawQuery.getBindingFunction().invoke(_stmt);
        final Integer _result;
        // Only the first row is examined; any later rows the query produces are not read.
        if (_stmt.step()) {
          // The cast to int keeps only the low 32 bits of the long, so 4294967297 would become 1.
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Reads every row of installed_apk_info into a new list, in the order SQLite returns them; an
   * empty table gives an empty list rather than null.
   */
  @Override
  public List<AntivirusPackageInfo> getAll() {
    final String _sql = "SELECT * FROM installed_apk_info";
    // Uses a read-only connection with no transaction, since only a SELECT runs.
    return (List<AntivirusPackageInfo>) DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _cursor = _connection.prepare(_sql);
      try {
        // Column positions are found by name once, before the loop, so the entity does not depend
        // on SELECT * column order. A missing column throws here, before any row is read.
        final int _cursorIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "package_name");
        final int _cursorIndexOfVersionName = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "version_name");
        final int _cursorIndexOfVersionCode = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "version_code");
        final int _cursorIndexOfPackageInstaller = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "package_installer");
        final int _cursorIndexOfInstallDate = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "install_date");
        final int _cursorIndexOfLastUpdateDate = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "last_update_date");
        final int _cursorIndexOfHomeActivity = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "home_activity");
        final int _cursorIndexOfLauncherActivity = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "launcher_activity");
        final int _cursorIndexOfLauncherIconPresent = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "launcher_icon_present");
        final int _cursorIndexOfDeviceAdmin = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "device_admin");
        final int _cursorIndexOfSystemApp = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "system_app");
        final int _cursorIndexOfSdkMinVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "sdk_min_version");
        final int _cursorIndexOfSdkTargetVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "sdk_target_version");
        final int _cursorIndexOfSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "sha256");
        final int _cursorIndexOfDexSize = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "dex_size");
        final int _cursorIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "size");
        final int _cursorIndexOfParentApkSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "parent_apk_sha256");
        final int _cursorIndexOfApcDetection = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "apc_detection");
        final int _cursorIndexOfApcCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "apc_category");
        final int _cursorIndexOfApcTTL = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "apc_ttl");
        final int _cursorIndexOfSignatures = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "signatures");
        final int _cursorIndexOfRandomActivityName = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "random_activity_name");
        final int _cursorIndexOfRandomApplicationName = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "random_application_name");
        final int _cursorIndexOfRandomActionName = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "random_action_name");
        final int _cursorIndexOfRandomServiceName = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "random_service_name");
        final int _cursorIndexOfMaskedDeviceAdmin = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "masked_device_admin");
        final int _cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfValidZipAligned = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "valid_zip_aligned");
        final int _cursorIndexOfValidSignatures = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "valid_signatures");
        final int _cursorIndexOfResult = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "result");
        final int _cursorIndexOfAvkccertVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "avkccert_version");
        final int _cursorIndexOfIsInstalled = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "isInstalled");
        final List<AntivirusPackageInfo> _result = new ArrayList<AntivirusPackageInfo>();
        // Each step moves to the next row and returns false after the last one, which ends the
        // loop.
        while (_cursor.step()) {
          final AntivirusPackageInfo _item;
          final String _tmpPackageName;
          // Text columns are checked with isNull first, so SQL NULL becomes a Java null rather
          // than being read as text.
          if (_cursor.isNull(_cursorIndexOfPackageName)) {
            _tmpPackageName = null;
          } else {
            _tmpPackageName = _cursor.getText(_cursorIndexOfPackageName);
          }
          final String _tmpVersionName;
          if (_cursor.isNull(_cursorIndexOfVersionName)) {
            _tmpVersionName = null;
          } else {
            _tmpVersionName = _cursor.getText(_cursorIndexOfVersionName);
          }
          final int _tmpVersionCode;
          // Non-null numeric fields are read with no isNull check. SQLite returns 0 from getLong
          // for NULL, and the cast to int keeps only the low 32 bits.
          _tmpVersionCode = (int) (_cursor.getLong(_cursorIndexOfVersionCode));
          final String _tmpPackageInstaller;
          if (_cursor.isNull(_cursorIndexOfPackageInstaller)) {
            _tmpPackageInstaller = null;
          } else {
            _tmpPackageInstaller = _cursor.getText(_cursorIndexOfPackageInstaller);
          }
          final long _tmpInstallDate;
          _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
          final long _tmpLastUpdateDate;
          _tmpLastUpdateDate = _cursor.getLong(_cursorIndexOfLastUpdateDate);
          final String _tmpHomeActivity;
          if (_cursor.isNull(_cursorIndexOfHomeActivity)) {
            _tmpHomeActivity = null;
          } else {
            _tmpHomeActivity = _cursor.getText(_cursorIndexOfHomeActivity);
          }
          final String _tmpLauncherActivity;
          if (_cursor.isNull(_cursorIndexOfLauncherActivity)) {
            _tmpLauncherActivity = null;
          } else {
            _tmpLauncherActivity = _cursor.getText(_cursorIndexOfLauncherActivity);
          }
          // For nullable Integer columns, NULL stays null and any other value is narrowed to int,
          // so 0 and NULL remain different.
          final Integer _tmpLauncherIconPresent;
          if (_cursor.isNull(_cursorIndexOfLauncherIconPresent)) {
            _tmpLauncherIconPresent = null;
          } else {
            _tmpLauncherIconPresent = (int) (_cursor.getLong(_cursorIndexOfLauncherIconPresent));
          }
          final Integer _tmpDeviceAdmin;
          if (_cursor.isNull(_cursorIndexOfDeviceAdmin)) {
            _tmpDeviceAdmin = null;
          } else {
            _tmpDeviceAdmin = (int) (_cursor.getLong(_cursorIndexOfDeviceAdmin));
          }
          final Integer _tmpSystemApp;
          if (_cursor.isNull(_cursorIndexOfSystemApp)) {
            _tmpSystemApp = null;
          } else {
            _tmpSystemApp = (int) (_cursor.getLong(_cursorIndexOfSystemApp));
          }
          final int _tmpSdkMinVersion;
          _tmpSdkMinVersion = (int) (_cursor.getLong(_cursorIndexOfSdkMinVersion));
          final int _tmpSdkTargetVersion;
          _tmpSdkTargetVersion = (int) (_cursor.getLong(_cursorIndexOfSdkTargetVersion));
          final String _tmpSha256;
          if (_cursor.isNull(_cursorIndexOfSha256)) {
            _tmpSha256 = null;
          } else {
            _tmpSha256 = _cursor.getText(_cursorIndexOfSha256);
          }
          final long _tmpDexSize;
          _tmpDexSize = _cursor.getLong(_cursorIndexOfDexSize);
          final long _tmpSize;
          _tmpSize = _cursor.getLong(_cursorIndexOfSize);
          final String _tmpParent_apk_sha256;
          if (_cursor.isNull(_cursorIndexOfParentApkSha256)) {
            _tmpParent_apk_sha256 = null;
          } else {
            _tmpParent_apk_sha256 = _cursor.getText(_cursorIndexOfParentApkSha256);
          }
          final String _tmpApcDetection;
          if (_cursor.isNull(_cursorIndexOfApcDetection)) {
            _tmpApcDetection = null;
          } else {
            _tmpApcDetection = _cursor.getText(_cursorIndexOfApcDetection);
          }
          final int _tmpApcCategory;
          _tmpApcCategory = (int) (_cursor.getLong(_cursorIndexOfApcCategory));
          final long _tmpApcTTL;
          _tmpApcTTL = _cursor.getLong(_cursorIndexOfApcTTL);
          final String _tmpSignatures;
          if (_cursor.isNull(_cursorIndexOfSignatures)) {
            _tmpSignatures = null;
          } else {
            _tmpSignatures = _cursor.getText(_cursorIndexOfSignatures);
          }
          // Booleans are read as numbers and any non-zero value is true; for example, a stored 1
          // or 2 gives true and 0 gives false.
          final boolean _tmpRandomActivityName;
          final int _tmp;
          _tmp = (int) (_cursor.getLong(_cursorIndexOfRandomActivityName));
          _tmpRandomActivityName = _tmp != 0;
          final boolean _tmpRandomApplicationName;
          final int _tmp_1;
          _tmp_1 = (int) (_cursor.getLong(_cursorIndexOfRandomApplicationName));
          _tmpRandomApplicationName = _tmp_1 != 0;
          final boolean _tmpRandomActionName;
          final int _tmp_2;
          _tmp_2 = (int) (_cursor.getLong(_cursorIndexOfRandomActionName));
          _tmpRandomActionName = _tmp_2 != 0;
          final boolean _tmpRandomServiceName;
          final int _tmp_3;
          _tmp_3 = (int) (_cursor.getLong(_cursorIndexOfRandomServiceName));
          _tmpRandomServiceName = _tmp_3 != 0;
          final boolean _tmpMaskedDeviceAdmin;
          final int _tmp_4;
          _tmp_4 = (int) (_cursor.getLong(_cursorIndexOfMaskedDeviceAdmin));
          _tmpMaskedDeviceAdmin = _tmp_4 != 0;
          final String _tmpStatus;
          if (_cursor.isNull(_cursorIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _cursor.getText(_cursorIndexOfStatus);
          }
          final boolean _tmpValidZipAligned;
          final int _tmp_5;
          _tmp_5 = (int) (_cursor.getLong(_cursorIndexOfValidZipAligned));
          _tmpValidZipAligned = _tmp_5 != 0;
          final boolean _tmpValidSignatures;
          final int _tmp_6;
          _tmp_6 = (int) (_cursor.getLong(_cursorIndexOfValidSignatures));
          _tmpValidSignatures = _tmp_6 != 0;
          final String _tmpResult;
          if (_cursor.isNull(_cursorIndexOfResult)) {
            _tmpResult = null;
          } else {
            _tmpResult = _cursor.getText(_cursorIndexOfResult);
          }
          final String _tmpAvkccert_version;
          if (_cursor.isNull(_cursorIndexOfAvkccertVersion)) {
            _tmpAvkccert_version = null;
          } else {
            _tmpAvkccert_version = _cursor.getText(_cursorIndexOfAvkccertVersion);
          }
          // The constructor takes 31 values in the column order above, everything except
          // isInstalled. Many arguments share a type, so their order must match the constructor's
          // parameters exactly.
          _item = new AntivirusPackageInfo(_tmpPackageName,_tmpVersionName,_tmpVersionCode,_tmpPackageInstaller,_tmpInstallDate,_tmpLastUpdateDate,_tmpHomeActivity,_tmpLauncherActivity,_tmpLauncherIconPresent,_tmpDeviceAdmin,_tmpSystemApp,_tmpSdkMinVersion,_tmpSdkTargetVersion,_tmpSha256,_tmpDexSize,_tmpSize,_tmpParent_apk_sha256,_tmpApcDetection,_tmpApcCategory,_tmpApcTTL,_tmpSignatures,_tmpRandomActivityName,_tmpRandomApplicationName,_tmpRandomActionName,_tmpRandomServiceName,_tmpMaskedDeviceAdmin,_tmpStatus,_tmpValidZipAligned,_tmpValidSignatures,_tmpResult,_tmpAvkccert_version);
          final boolean _tmpIsInstalled;
          final int _tmp_7;
          _tmp_7 = (int) (_cursor.getLong(_cursorIndexOfIsInstalled));
          _tmpIsInstalled = _tmp_7 != 0;
          // isInstalled is the only field restored through a setter, after the object is built.
          _item.setInstalled(_tmpIsInstalled);
          _result.add(_item);
        }
        // The statement is closed in finally before the list reaches the caller, which casts
        // performBlocking's result back to a List.
        return _result;
      } finally {
        // Runs on both normal return and exception, releasing the statement.
        _cursor.close();
      }
    });
  }

  /**
   * Looks up one row by package name and returns null when no row matches. If several rows match,
   * only the first one stepped is mapped.
   */
  @Override
  public AntivirusPackageInfo findByName(final String packageName) {
    final String _sql = "SELECT * FROM installed_apk_info WHERE package_name=?";
    return (AntivirusPackageInfo) DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _cursor = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null name binds NULL, and package_name=NULL matches no row, so the method then returns
        // null.
        if (packageName == null) {
          _cursor.bindNull(_argIndex);
        } else {
          _cursor.bindText(_argIndex, packageName);
        }
        // Uses the same by-name column lookup as getAll, so both readers keep working if SELECT *
        // returns columns in a different order.
        final int _cursorIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "package_name");
        final int _cursorIndexOfVersionName = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "version_name");
        final int _cursorIndexOfVersionCode = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "version_code");
        final int _cursorIndexOfPackageInstaller = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "package_installer");
        final int _cursorIndexOfInstallDate = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "install_date");
        final int _cursorIndexOfLastUpdateDate = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "last_update_date");
        final int _cursorIndexOfHomeActivity = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "home_activity");
        final int _cursorIndexOfLauncherActivity = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "launcher_activity");
        final int _cursorIndexOfLauncherIconPresent = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "launcher_icon_present");
        final int _cursorIndexOfDeviceAdmin = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "device_admin");
        final int _cursorIndexOfSystemApp = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "system_app");
        final int _cursorIndexOfSdkMinVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "sdk_min_version");
        final int _cursorIndexOfSdkTargetVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "sdk_target_version");
        final int _cursorIndexOfSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "sha256");
        final int _cursorIndexOfDexSize = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "dex_size");
        final int _cursorIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "size");
        final int _cursorIndexOfParentApkSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "parent_apk_sha256");
        final int _cursorIndexOfApcDetection = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "apc_detection");
        final int _cursorIndexOfApcCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "apc_category");
        final int _cursorIndexOfApcTTL = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "apc_ttl");
        final int _cursorIndexOfSignatures = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "signatures");
        final int _cursorIndexOfRandomActivityName = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "random_activity_name");
        final int _cursorIndexOfRandomApplicationName = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "random_application_name");
        final int _cursorIndexOfRandomActionName = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "random_action_name");
        final int _cursorIndexOfRandomServiceName = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "random_service_name");
        final int _cursorIndexOfMaskedDeviceAdmin = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "masked_device_admin");
        final int _cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfValidZipAligned = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "valid_zip_aligned");
        final int _cursorIndexOfValidSignatures = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "valid_signatures");
        final int _cursorIndexOfResult = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "result");
        final int _cursorIndexOfAvkccertVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "avkccert_version");
        final int _cursorIndexOfIsInstalled = SQLiteStatementUtil.getColumnIndexOrThrow(_cursor, "isInstalled");
        final AntivirusPackageInfo _result;
        // Takes a single step: true maps that row, and false means there is no match.
        if (_cursor.step()) {
          final String _tmpPackageName;
          if (_cursor.isNull(_cursorIndexOfPackageName)) {
            _tmpPackageName = null;
          } else {
            _tmpPackageName = _cursor.getText(_cursorIndexOfPackageName);
          }
          final String _tmpVersionName;
          if (_cursor.isNull(_cursorIndexOfVersionName)) {
            _tmpVersionName = null;
          } else {
            _tmpVersionName = _cursor.getText(_cursorIndexOfVersionName);
          }
          final int _tmpVersionCode;
          _tmpVersionCode = (int) (_cursor.getLong(_cursorIndexOfVersionCode));
          final String _tmpPackageInstaller;
          if (_cursor.isNull(_cursorIndexOfPackageInstaller)) {
            _tmpPackageInstaller = null;
          } else {
            _tmpPackageInstaller = _cursor.getText(_cursorIndexOfPackageInstaller);
          }
          final long _tmpInstallDate;
          _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
          final long _tmpLastUpdateDate;
          _tmpLastUpdateDate = _cursor.getLong(_cursorIndexOfLastUpdateDate);
          final String _tmpHomeActivity;
          if (_cursor.isNull(_cursorIndexOfHomeActivity)) {
            _tmpHomeActivity = null;
          } else {
            _tmpHomeActivity = _cursor.getText(_cursorIndexOfHomeActivity);
          }
          final String _tmpLauncherActivity;
          if (_cursor.isNull(_cursorIndexOfLauncherActivity)) {
            _tmpLauncherActivity = null;
          } else {
            _tmpLauncherActivity = _cursor.getText(_cursorIndexOfLauncherActivity);
          }
          final Integer _tmpLauncherIconPresent;
          if (_cursor.isNull(_cursorIndexOfLauncherIconPresent)) {
            _tmpLauncherIconPresent = null;
          } else {
            _tmpLauncherIconPresent = (int) (_cursor.getLong(_cursorIndexOfLauncherIconPresent));
          }
          final Integer _tmpDeviceAdmin;
          if (_cursor.isNull(_cursorIndexOfDeviceAdmin)) {
            _tmpDeviceAdmin = null;
          } else {
            _tmpDeviceAdmin = (int) (_cursor.getLong(_cursorIndexOfDeviceAdmin));
          }
          final Integer _tmpSystemApp;
          if (_cursor.isNull(_cursorIndexOfSystemApp)) {
            _tmpSystemApp = null;
          } else {
            _tmpSystemApp = (int) (_cursor.getLong(_cursorIndexOfSystemApp));
          }
          final int _tmpSdkMinVersion;
          _tmpSdkMinVersion = (int) (_cursor.getLong(_cursorIndexOfSdkMinVersion));
          final int _tmpSdkTargetVersion;
          _tmpSdkTargetVersion = (int) (_cursor.getLong(_cursorIndexOfSdkTargetVersion));
          final String _tmpSha256;
          if (_cursor.isNull(_cursorIndexOfSha256)) {
            _tmpSha256 = null;
          } else {
            _tmpSha256 = _cursor.getText(_cursorIndexOfSha256);
          }
          final long _tmpDexSize;
          _tmpDexSize = _cursor.getLong(_cursorIndexOfDexSize);
          final long _tmpSize;
          _tmpSize = _cursor.getLong(_cursorIndexOfSize);
          final String _tmpParent_apk_sha256;
          if (_cursor.isNull(_cursorIndexOfParentApkSha256)) {
            _tmpParent_apk_sha256 = null;
          } else {
            _tmpParent_apk_sha256 = _cursor.getText(_cursorIndexOfParentApkSha256);
          }
          final String _tmpApcDetection;
          if (_cursor.isNull(_cursorIndexOfApcDetection)) {
            _tmpApcDetection = null;
          } else {
            _tmpApcDetection = _cursor.getText(_cursorIndexOfApcDetection);
          }
          final int _tmpApcCategory;
          _tmpApcCategory = (int) (_cursor.getLong(_cursorIndexOfApcCategory));
          final long _tmpApcTTL;
          _tmpApcTTL = _cursor.getLong(_cursorIndexOfApcTTL);
          final String _tmpSignatures;
          if (_cursor.isNull(_cursorIndexOfSignatures)) {
            _tmpSignatures = null;
          } else {
            _tmpSignatures = _cursor.getText(_cursorIndexOfSignatures);
          }
          final boolean _tmpRandomActivityName;
          final int _tmp;
          _tmp = (int) (_cursor.getLong(_cursorIndexOfRandomActivityName));
          _tmpRandomActivityName = _tmp != 0;
          final boolean _tmpRandomApplicationName;
          final int _tmp_1;
          _tmp_1 = (int) (_cursor.getLong(_cursorIndexOfRandomApplicationName));
          _tmpRandomApplicationName = _tmp_1 != 0;
          final boolean _tmpRandomActionName;
          final int _tmp_2;
          _tmp_2 = (int) (_cursor.getLong(_cursorIndexOfRandomActionName));
          _tmpRandomActionName = _tmp_2 != 0;
          final boolean _tmpRandomServiceName;
          final int _tmp_3;
          _tmp_3 = (int) (_cursor.getLong(_cursorIndexOfRandomServiceName));
          _tmpRandomServiceName = _tmp_3 != 0;
          final boolean _tmpMaskedDeviceAdmin;
          final int _tmp_4;
          _tmp_4 = (int) (_cursor.getLong(_cursorIndexOfMaskedDeviceAdmin));
          _tmpMaskedDeviceAdmin = _tmp_4 != 0;
          final String _tmpStatus;
          if (_cursor.isNull(_cursorIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _cursor.getText(_cursorIndexOfStatus);
          }
          final boolean _tmpValidZipAligned;
          final int _tmp_5;
          _tmp_5 = (int) (_cursor.getLong(_cursorIndexOfValidZipAligned));
          _tmpValidZipAligned = _tmp_5 != 0;
          final boolean _tmpValidSignatures;
          final int _tmp_6;
          _tmp_6 = (int) (_cursor.getLong(_cursorIndexOfValidSignatures));
          _tmpValidSignatures = _tmp_6 != 0;
          final String _tmpResult;
          if (_cursor.isNull(_cursorIndexOfResult)) {
            _tmpResult = null;
          } else {
            _tmpResult = _cursor.getText(_cursorIndexOfResult);
          }
          final String _tmpAvkccert_version;
          if (_cursor.isNull(_cursorIndexOfAvkccertVersion)) {
            _tmpAvkccert_version = null;
          } else {
            _tmpAvkccert_version = _cursor.getText(_cursorIndexOfAvkccertVersion);
          }
          // Same 31-argument construction as in getAll; both readers must be changed together when
          // the entity's fields change.
          _result = new AntivirusPackageInfo(_tmpPackageName,_tmpVersionName,_tmpVersionCode,_tmpPackageInstaller,_tmpInstallDate,_tmpLastUpdateDate,_tmpHomeActivity,_tmpLauncherActivity,_tmpLauncherIconPresent,_tmpDeviceAdmin,_tmpSystemApp,_tmpSdkMinVersion,_tmpSdkTargetVersion,_tmpSha256,_tmpDexSize,_tmpSize,_tmpParent_apk_sha256,_tmpApcDetection,_tmpApcCategory,_tmpApcTTL,_tmpSignatures,_tmpRandomActivityName,_tmpRandomApplicationName,_tmpRandomActionName,_tmpRandomServiceName,_tmpMaskedDeviceAdmin,_tmpStatus,_tmpValidZipAligned,_tmpValidSignatures,_tmpResult,_tmpAvkccert_version);
          final boolean _tmpIsInstalled;
          final int _tmp_7;
          _tmp_7 = (int) (_cursor.getLong(_cursorIndexOfIsInstalled));
          _tmpIsInstalled = _tmp_7 != 0;
          _result.setInstalled(_tmpIsInstalled);
        } else {
          // No row was found, so callers must handle a null return.
          _result = null;
        }
        return _result;
      } finally {
        _cursor.close();
      }
    });
  }

  /**
   * Reports that this DAO needs no type converter classes; the returned list is empty and
   * raw-typed.
   */
  public static List getRequiredConverters() {
    return Collections.EMPTY_LIST;
  }
}
