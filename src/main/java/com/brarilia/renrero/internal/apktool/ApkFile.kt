/*
 * Parses an APK archive by passing its path to a native parser, which reports each archive entry
 * and a zip-alignment flag through an ApkParseCallback that fills in one ApkFile in place. The
 * entry callback looks for the manifest and dex files, adds up dex sizes, sends the manifest to
 * AndroidManifestParser, and stores SHA-256 hashes of certificates from META-INF signature blocks,
 * pairing each block with its .SF file by base name. After the native call returns, this collected
 * state sets validApk, signatures and validSignatures. Entry bytes come through an InputStream
 * that pulls uncompressed chunks from native code by entry handle. A parsed result can be turned
 * into an AntivirusPackageInfo keyed by the hash of the whole file.
 */
package com.brarilia.renrero.internal.apktool

import androidx.annotation.Keep
import com.brarilia.renrero.internal.db.AntivirusPackageInfo
import com.brarilia.renrero.internal.log.NLOKLog
import com.brarilia.renrero.solteZo.DetectionStatus
import app.assets.HashUtils
import engine.ApkNative
import java.io.File
import java.io.InputStream
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory

/**
 * Holds the result of parse; every field is mutable so the callback can fill it in, and the
 * defaults describe a file that was not parsed and is not valid.
 */
@Keep
data class ApkFile(
        var error: Boolean = false,
        var validApk: Boolean = false,
        var apkFilename: String = "",
        var validZipAligned: Boolean = false,
        var signatures: List<String> = listOf(),
        var validSignatures: Boolean = false,

        var dexSize: Long = 0L,

        var androidManifest: ManifestInfo = ManifestInfo(),

        var deviceAdminFile: Boolean = false
) {
    companion object {
        const val TAG = "MavPckParser"

        // 4 GB
        private val MAX_APK_SIZE = 4294967296L

        /**
         * parse rejects files whose length is equal to or above this limit, so a file of exactly
         * 4294967296 bytes is ignored.
         */
        val maxApkSize get() = MAX_APK_SIZE

        /**
         * The Boolean that cApkParse returns is stored as the error flag on the result.
         */
        private fun cApkParse(filePath: String, callback: ApkParseCallback): Boolean = ApkNative.parse(filePath, callback)
        private fun cUncompressEntryStream(handle: Long): ByteArray = ApkNative.uncompressEntryStream(handle)
        private fun cUncompressEntryStreamReset(handle: Long) = ApkNative.uncompressEntryStreamReset(handle)

        /**
         * Always returns an ApkFile; a missing or oversized file comes back with only apkFilename
         * set and every flag false.
         */
        fun parse(file: String): ApkFile {
            val apkFile = ApkFile(apkFilename = file)
            var androidManifestFound = false
            var dexFound = false

            // Keyed by entry path without extension, so "META-INF/CERT.RSA" and "META-INF/CERT.SF"
            // share the key "META-INF/CERT" and their state is merged.
            val signatureParts = HashMap<String, ApkCertificatesStatus>()

            try {
                if (!File(file).exists()) {
                    NLOKLog.e(TAG, "Ignoring '$file', file does not exists")
                    return apkFile
                }

                if (File(file).length() >= maxApkSize) {
                    NLOKLog.e(TAG, "Ignoring '$file', APK size bigger than 4GB")
                    return apkFile
                }


                // parse apk
                apkFile.error = cApkParse(file, object : ApkParseCallback {
                    // The branches are checked in order and each entry takes the first match, so a
                    // name such as "classes.dex" only counts toward dex size.
                    override fun archiveEntry(entryFilename: String, memoryEntrySize: Long, memoryEntryHandle: Long) {
                        if (entryFilename == "AndroidManifest.xml") {
                            androidManifestFound = true

                            // uncompress android manifests for further analysis
                            try {
                                val entryStream = ApkEntryInputStream(memoryEntryHandle, memoryEntrySize)
                                // If parsing fails, only a warning is logged and androidManifest
                                // keeps its empty default.
                                apkFile.androidManifest = AndroidManifestParser.parse(entryStream)
                            }
                            catch (e: Exception) {
                                NLOKLog.w(TAG, "Failed to extract some information from $file -> $entryFilename . Exception ${e.javaClass.simpleName}: ${e.message}")
                            }
                        }
                        else if (entryFilename.endsWith(".dex")) {
                            dexFound = true
                            // Sizes of all dex entries are added together, for example classes.dex
                            // at 1000 plus classes2.dex at 500 gives 1500.
                            apkFile.dexSize += memoryEntrySize
                        }
                        else if (entryFilename.startsWith("META-INF/") && (
                                        entryFilename.endsWith(".RSA") ||
                                                entryFilename.endsWith(".DSA") ||
                                                entryFilename.endsWith(".EC"))) {
                            try {
                                // parse certificate list
                                val factory = CertificateFactory.getInstance("X.509")

                                val entryStream = ApkEntryInputStream(memoryEntryHandle, memoryEntrySize)
                                val certificates = factory.generateCertificates(entryStream)

                                // calculate certificate hashes
                                for (certificate in certificates) {
                                    // The key depends only on the entry name, so every certificate
                                    // in one block adds to the same status.
                                    val entryFilenameHash = entryFilename.substringBeforeLast(".")
                                    val certificateStatus = signatureParts.getOrPut(entryFilenameHash) {
                                        ApkCertificatesStatus()
                                    }

                                    // Hashes keep the order of the certificate chain; duplicates
                                    // across blocks are removed later by toSet.
                                    certificateStatus.chainCertificateHashList.add(
                                            HashUtils.sha256(certificate.encoded)
                                    )
                                }
                            }
                            catch (e: CertificateException) {
                                // entries that are not valid X.509 certificates are skipped
                            }
                            catch (e: Exception) {
                                // A failure only affects this entry; any hashes already added for
                                // it stay, and parsing goes on.
                                NLOKLog.e(TAG, "Failed to extract certificate list from $file -> $entryFilename. Exception ${e.javaClass.simpleName}: ${e.message}")
                            }
                            catch (e: kotlin.Error) {
                                NLOKLog.e(TAG, "Failed to extract certificate list. Internal error: ${e.message}")
                            }
                        }
                        else if (entryFilename == "res/xml/device_admin.xml") {
                            apkFile.deviceAdminFile = true
                        }
                        else if (entryFilename.startsWith("META-INF/") && entryFilename.endsWith(".SF")) {
                            val entryFilenameHash = entryFilename.substringBeforeLast(".")
                            val certificateStatus = signatureParts.getOrPut(entryFilenameHash) {
                                ApkCertificatesStatus()
                            }

                            certificateStatus.sfFileFound = true
                        }
                    }

                    override fun isZipAligned(validZipAligned: Boolean) {
                        apkFile.validZipAligned = validZipAligned
                    }
                })

                // Both a manifest and at least one dex entry are needed.
                apkFile.validApk = androidManifestFound && dexFound
                // filter invalid certificates (missing .SF file)
                apkFile.signatures = signatureParts
                        .filter { it.value.sfFileFound }
                        .map { e -> e.value.chainCertificateHashList }
                        .flatten()
                        .toSet()
                        .toList()

                // verify if all certificates are ok
                if (signatureParts.isNotEmpty()) {
                    // One incomplete pair makes the whole result invalid: a block without an .SF,
                    // or an .SF whose block gave no hashes, returns at once with signatures
                    // already filled from the complete pairs.
                    for ((_, status) in signatureParts) {
                        if (!status.sfFileFound || status.chainCertificateHashList.isEmpty()) {
                            apkFile.validSignatures = false
                            return apkFile
                        }
                    }
                }

                // When no META-INF pairs were found at all, signatures is empty and the APK counts
                // as unsigned.
                if (apkFile.signatures.isNotEmpty()) {
                    apkFile.validSignatures = true
                }
                else {
                    apkFile.validSignatures = false
                }
            }
            catch (e: Error) {
                // Only Error throwables are caught here; the entry callback handles its own
                // exceptions for the manifest and certificate branches.
                NLOKLog.e(TAG, "Internal error: ${e.message}")
                apkFile.error = true
            }

            return apkFile
        }

        /**
         * Per-base-name state that joins a signature block's certificate hashes with whether its
         * .SF file was seen.
         */
        private data class ApkCertificatesStatus(
                val chainCertificateHashList: ArrayList<String> = arrayListOf(),
                var sfFileFound: Boolean = false
        )

        /**
         * remaining starts as the entry size and is reduced by the length of each chunk once that
         * chunk has been read to its end.
         */
        private class ApkEntryInputStream(private val entryHandle: Long, private var remaining: Long) : InputStream() {
            private var buffer = ByteArray(0)
            private var bufferPos = 0

            init {
                // Resets the native entry stream so every new ApkEntryInputStream starts at the
                // beginning of its entry.
                cUncompressEntryStreamReset(entryHandle)
            }

            @Synchronized
            override fun available(): Int {
                // remaining still includes the current chunk, so this gives the bytes not yet
                // returned; for example, size 100 with pos 10 in the first 40-byte chunk gives 90.
                return remaining.toInt() - bufferPos
            }

            override fun mark(readlimit: Int) {
                TODO("Mark function required")
            }

            override fun markSupported(): Boolean {
                return false
            }

            /**
             * The buffer starts empty with bufferPos at 0, so the first call fetches a chunk; an
             * empty chunk from native code means end of stream.
             */
            override fun read(): Int {
                if (bufferPos == buffer.size) {
                    remaining -= buffer.size
                    buffer = cUncompressEntryStream(entryHandle)
                    bufferPos = 0
                }

                return if (buffer.isEmpty()) {
                    // no more data left
                    -1
                }
                else {
                    // Masking keeps bytes in 0..255, so a byte of 0xFF returns 255 rather than -1,
                    // which would mean end of stream.
                    buffer[bufferPos++].toInt() and 0xFF
                }
            }

            override fun reset() {
                TODO("Reset function required")
            }

            /**
             * Skips by reading one byte at a time; a negative n skips nothing, and the result is
             * below n when the stream ends first.
             */
            override fun skip(n: Long): Long {
                if (n < 0) {
                    return 0
                }

                var skipBytes: Long = 0

                while (skipBytes != n) {
                    if (read() == -1) {
                        break
                    }

                    ++skipBytes
                }

                return skipBytes
            }
        }
    }

    /**
     * Returns null when hashing the file gives null; otherwise the record uses the file's current
     * length and hash, and a missing package name becomes an empty string.
     */
    fun toAntivirusPackageInfo(): AntivirusPackageInfo? {
        val file = File(apkFilename)
        val size = file.length()
        HashUtils.sha256File(file)?.let { hash ->
            return AntivirusPackageInfo(
                androidManifest.packageName ?: "", androidManifest.versionName, androidManifest.versionCode,
                null, 0L, 0L,
                androidManifest.mainActivity,
                androidManifest.launcherActivity,
                null, null, null,
                androidManifest.minSdkVersion, androidManifest.targetSdkVersion,
                hash,
                dexSize,
                size,
                null, null,
                DetectionStatus.UNKNOWN.id,
                0L,
                signatures.joinToString(),
                androidManifest.randomNameInfo.hasRandomActivityName(),
                androidManifest.randomNameInfo.hasRandomApplicationName(),
                androidManifest.randomNameInfo.hasRandomActionName(),
                androidManifest.randomNameInfo.hasRandomServiceName(),
                androidManifest.permissionInfo.hasBindDeviceAdmin(),
                "",
                validZipAligned,
                validSignatures,
                "UNKNOWN",
                ""
            ).also {
                // These two fields are not constructor parameters and are set after the record is
                // built.
                it.packagePath = file.absolutePath
                it.isInstalled = false
            }

        }

        return null
    }
}
