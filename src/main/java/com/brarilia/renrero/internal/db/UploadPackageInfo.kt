/*
 * Describes a package file on disk that may be uploaded, together with the SHA-256 digest it is
 * expected to have. canBeUploaded chains its checks with short-circuit &&, in this order: the file
 * exists, its hash matches, it is not empty, and it is within the size limit. Any failing check
 * stops the rest, but the file is hashed before the cheaper size checks run. isFromKnownStore is
 * separate: it asks the package manager which installer a package came from and tests that name
 * against the known store list.
 */
package com.brarilia.renrero.internal.db

import android.content.Context
import androidx.annotation.Keep
import com.brarilia.renrero.internal.log.NLOKLog
import java.io.File
import app.assets.HashUtils

@Keep
data class UploadPackageInfo(
    var digest: String,
    var packageName: String,
    var packagePath: String,
    var ttl: Long,
    var modifiedAt: Long
) {
    companion object {
        /**
         * Limit in whole megabytes, compared after integer division in isSmallerThanSizeLimit.
         */
        internal const val MAX_FILE_SIZE = 10

        private const val TAG = "MavSolteZo"
    }


    fun canBeUploaded(): Boolean {
        return (doesFileExist()
                && doesSHA256Match()
                && isNotEmpty()
                && isSmallerThanSizeLimit())
    }

    private fun doesFileExist(): Boolean = File(packagePath).exists()

    private fun isSmallerThanSizeLimit(): Boolean {

        var isSmallerThanSizeLimit: Boolean

        try {
            // Both divisions truncate, so 11,534,335 bytes (one byte under 11 MiB) gives 11263 KB
            // and then 10 MB, and it passes. Exactly 11,534,336 bytes gives 11 and fails.
            val sizeInMB = File(packagePath).length() / 1024 / 1024 //b -> kb -> mb
            isSmallerThanSizeLimit = sizeInMB <= MAX_FILE_SIZE

        } catch (ex: SecurityException) {
            NLOKLog.e(TAG, "Exception: ${ex.message}")
            isSmallerThanSizeLimit = false
        }

        return isSmallerThanSizeLimit
    }

    private fun isNotEmpty(): Boolean {
        return try {
            // A SecurityException while reading the length counts as empty, so the file is
            // rejected.
            File(packagePath).length() != 0L
        } catch (ex: SecurityException) {
            NLOKLog.e(TAG, "Exception: ${ex.message}")
            false
        }
    }

    private fun doesSHA256Match(): Boolean {
        // The result must equal digest exactly as a string, so case and format must match what
        // HashUtils produces.
        val hash = HashUtils.sha256File(File(packagePath))
        return (hash == digest)
    }

    /**
     * The packageName argument is looked up, not this object's packageName property.
     */
    fun isFromKnownStore(context: Context, packageName: String): Boolean {
        return InstallerStores.KNOWN_STORES.contains(
            getStoreName(context, packageName)
        )
    }

    private fun getStoreName(context: Context, packageName: String): String {

        return try {
                // A null installer and any thrown error both become an empty string, which is then
                // tested against the known store list like any other name.
                context.packageManager.getInstallerPackageName(packageName) ?: ""

        } catch (throwable: Throwable) {
            NLOKLog.e(TAG, "Ignored Exception: ${throwable.message}")
            ""
        }
    }

    override fun toString(): String {
        // ttl and modifiedAt are left out of this text.
        return "UploadPackageInfo(digest='$digest', packageName='$packageName', packagePath='$packagePath')"
    }
}
