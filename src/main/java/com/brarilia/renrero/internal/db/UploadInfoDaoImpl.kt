/*
 * Runs the upload_package_info SQL by hand on Room's connection API. Reads go through
 * performBlocking in read-only mode and share one read helper. Writes run in write mode, through
 * the insert adapters or a prepared DELETE. The two adapters come from one template and differ
 * only in the conflict clause: ABORT for single inserts, REPLACE for lists. Each statement this
 * class prepares itself is closed in a finally block.
 */
package com.brarilia.renrero.internal.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Maps UploadPackageInfo to rows of upload_package_info, the table that RenreroDatabase_Impl
 * creates.
 */
internal class UploadInfoDaoImpl(private val __db: RoomDatabase) : UploadInfoDao {
  /**
   * Builds an insert adapter whose SQL puts the given word after INSERT OR, so ABORT or REPLACE
   * decides what SQLite does when a row clashes with a unique key.
   */
  private fun insertAdapter(conflict: String) = object : EntityInsertAdapter<UploadPackageInfo>() {
    override fun createQuery(): String =
      "INSERT OR $conflict INTO `upload_package_info` (`digest`,`package_name`,`package_path`,`ttl`,`modified_at`) VALUES (?,?,?,?,?)"

    // Binds in the column order of the INSERT list: digest, package_name, package_path, ttl and
    // modified_at go to placeholders 1 to 5.
    override fun bind(statement: SQLiteStatement, entity: UploadPackageInfo) {
      statement.bindText(1, entity.digest)
      statement.bindText(2, entity.packageName)
      statement.bindText(3, entity.packagePath)
      statement.bindLong(4, entity.ttl)
      statement.bindLong(5, entity.modifiedAt)
    }
  }

  /**
   * A single insert fails on a clash instead of overwriting the stored row.
   */
  private val __insertionAdapterOfUploadPackageInfo = insertAdapter("ABORT")
  /**
   * A list insert overwrites clashing rows, so inserting the same list again refreshes the
   * existing entries.
   */
  private val __replaceAdapterOfUploadPackageInfo = insertAdapter("REPLACE")

  /**
   * Binds packagePath to placeholder 1 only when it is not null, so a query with no placeholder
   * must be passed null.
   */
  private fun read(connection: SQLiteConnection, sql: String, packagePath: String?): List<UploadPackageInfo> {
    val _stmt = connection.prepare(sql)
    try {
      packagePath?.let { _stmt.bindText(1, it) }
      val _result = mutableListOf<UploadPackageInfo>()
      while (_stmt.step()) {
        // Columns are looked up by name, so the mapping holds whatever order SELECT * returns; a
        // missing column throws.
        _result.add(UploadPackageInfo(
          _stmt.getText(getColumnIndexOrThrow(_stmt, "digest")),
          _stmt.getText(getColumnIndexOrThrow(_stmt, "package_name")),
          _stmt.getText(getColumnIndexOrThrow(_stmt, "package_path")),
          _stmt.getLong(getColumnIndexOrThrow(_stmt, "ttl")),
          _stmt.getLong(getColumnIndexOrThrow(_stmt, "modified_at")),
        ))
      }
      return _result
    } finally {
      // Releases the statement even when a step or a column read throws.
      _stmt.close()
    }
  }

  override fun getUploadPackages(): List<UploadPackageInfo> =
    performBlocking(__db, true, false) { read(it, "SELECT * FROM upload_package_info", null) }

  /**
   * Returns the first row for the path and throws IllegalStateException when none matches; if
   * several rows match, the rest are dropped.
   */
  override fun findByPath(packagePath: String): UploadPackageInfo =
    performBlocking(__db, true, false) { read(it, "SELECT * FROM upload_package_info WHERE package_path = ?", packagePath) }
      .firstOrNull() ?: error("The query result was empty, but expected a single row to return a NON-NULL object of type <UploadPackageInfo>.")

  override fun insert(uploadPackage: UploadPackageInfo) =
    performBlocking(__db, false, true) { __insertionAdapterOfUploadPackageInfo.insert(it, uploadPackage) }

  override fun insertAll(uploadPackages: List<UploadPackageInfo>) =
    performBlocking(__db, false, true) { __replaceAdapterOfUploadPackageInfo.insert(it, uploadPackages) }

  override fun deleteByPath(packagePath: String) = performBlocking(__db, false, true) {
    val _stmt = it.prepare("DELETE FROM upload_package_info WHERE package_path = ?")
    try {
      _stmt.bindText(1, packagePath)
      // One step runs the DELETE; a path with no rows deletes nothing and raises no error.
      _stmt.step()
    } finally {
      _stmt.close()
    }
    // Makes the block end in Unit, so the Boolean from step is not returned.
    Unit
  }

  companion object {
    @JvmStatic
    fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
