/*
 * Room data access for the uploadpkg table of UploadPackageInfo rows, looked up and deleted by
 * packagePath; lists all rows and inserts one row or a batch, where the batch replaces conflicting
 * rows.
 */
package com.brarilia.renrero.internal.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
internal interface UploadInfoDao {

    @Query("SELECT * FROM uploadpkg")
    fun getUploadPackages(): List<UploadPackageInfo>

    @Query("SELECT * FROM uploadpkg WHERE packagePath = :packagePath")
    fun findByPath(packagePath: String): UploadPackageInfo

    /**
     * Plain insert with no replace, unlike insertAll below.
     */
    @Insert
    fun insert(uploadPackage: UploadPackageInfo)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(uploadPackages: List<UploadPackageInfo>)

    @Query("DELETE FROM uploadpkg WHERE packagePath = :packagePath")
    fun deleteByPath(packagePath: String)
}
