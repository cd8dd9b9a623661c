/*
 * Room data access for the avpkg table of AntivirusPackageInfo rows, keyed by packageName for
 * lookup and delete; replaceAll combines getAll, deleteByName and insertAll inside one
 * transaction.
 */
package com.brarilia.renrero.internal.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery

@Dao
internal interface PackageInfoDao {

    /**
     * Room reads the Int from the caller's query, so that query should return one row with the
     * number in its first column.
     */
    @RawQuery
    fun count(query: SupportSQLiteQuery): Int

    @Query("SELECT * FROM avpkg")
    fun getAll(): List<AntivirusPackageInfo>

    /**
     * Returns null when no row has this packageName.
     */
    @Query("SELECT * FROM avpkg WHERE packageName = :packageName")
    fun findByName(packageName: String): AntivirusPackageInfo?

    @Insert
    fun insert(packageInfo: AntivirusPackageInfo)

    /**
     * Rows that conflict on a unique key are overwritten instead of aborting the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(packageInfoList: List<AntivirusPackageInfo>)

    @Query("DELETE FROM avpkg WHERE packageName = :packageName")
    fun deleteByName(packageName: String)

    /**
     * Deletes every stored row one at a time, then inserts the new list; because this runs as one
     * transaction, a failure rolls back the deletes too.
     */
    @Transaction
    fun replaceAll(packages: List<AntivirusPackageInfo>) {
        getAll().forEach {
            deleteByName(it.packageName)
        }

        insertAll(packages)
    }

}
