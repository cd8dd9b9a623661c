/*
 * Gives callers one entry point to the two package tables by taking both DAOs from RenreroDatabase
 * at construction and forwarding each call unchanged. The antivirus-list replacement runs as one
 * DAO transaction. Clearing uploads instead reads every row and deletes each by path in separate
 * statements. Reset goes straight to RenreroDatabase.
 */
package com.brarilia.renrero.internal.db

import android.content.Context
import androidx.sqlite.db.SupportSQLiteQuery

class PackageRepository(context: Context) {

    private val packageInfoDao: PackageInfoDao
    private val uploadInfoDao: UploadInfoDao

    init {
        // The !! makes construction throw NullPointerException if database returns null.
        val db = RenreroDatabase.database(context)!!
        packageInfoDao = db.packageInfoDao()
        uploadInfoDao = db.uploadInfoDao()
    }

    fun count(query: SupportSQLiteQuery): Int {
        return packageInfoDao.count(query)
    }

    fun findAntivirusPackage(packageName: String): AntivirusPackageInfo? {
        return packageInfoDao.findByName(packageName)
    }

    fun findUploadPackage(path: String): UploadPackageInfo {
        return uploadInfoDao.findByPath(path)
    }

    fun deleteUploadPackage(path: String) {
        uploadInfoDao.deleteByPath(path)
    }

    fun getUploadPackages(): List<UploadPackageInfo> {
        return uploadInfoDao.getUploadPackages()
    }

    fun clearUploadPackages() {
        // Each delete is its own statement with no transaction, so a failure partway leaves the
        // remaining rows stored.
        getUploadPackages().forEach { deleteUploadPackage(it.packagePath) }
    }

    fun getAntivirusPackages(): List<AntivirusPackageInfo> {
        return packageInfoDao.getAll()
    }

    fun replaceAntivirusPackages(packages: List<AntivirusPackageInfo>) {
        // Old rows are removed and the new list inserted atomically by the DAO's transactional
        // replaceAll.
        return packageInfoDao.replaceAll(packages)
    }

    fun insertAntivirusPackage(packageInfo: AntivirusPackageInfo) {
        // Uses the DAO's default insert, which does not replace; insertAntivirusPackages
        // overwrites conflicting rows instead.
        return packageInfoDao.insert(packageInfo)
    }

    fun insertAntivirusPackages(packageInfoList: List<AntivirusPackageInfo>) {
        return packageInfoDao.insertAll(packageInfoList)
    }

    fun deleteAntivirusPackage(packageName: String) {
        return packageInfoDao.deleteByName(packageName)
    }

    fun insertUploadPackage(packageInfo: UploadPackageInfo) {
        return uploadInfoDao.insert(packageInfo)
    }

    fun insertUploadPackages(packageInfoList: List<UploadPackageInfo>) {
        return uploadInfoDao.insertAll(packageInfoList)
    }

    internal fun reset(clearingPermitted: Boolean) {
        // Delegates to RenreroDatabase; this repository keeps the DAO references it obtained at
        // construction.
        RenreroDatabase.reset(clearingPermitted)
    }

}
