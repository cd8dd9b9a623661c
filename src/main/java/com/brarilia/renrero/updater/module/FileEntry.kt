/*
 * Holds the metadata for one update file, handed in lists to Module.beforeDownload. It records
 * SHA-256 and MD5 hashes and sizes for both the file and its zip, plus the engine and VDF version
 * requirements. Unset sizes stay -1 and unset strings stay empty.
 */
package com.brarilia.renrero.updater.module

/**
 * Describes a single update file: its name, hashes, sizes and version requirements.
 */
data class FileEntry(
    var name: String = "",
    var peFileSha256: String = "",
    var fileSha256: String = "",
    var fileMd5: String = "",
    var fileSize: Long = -1,
    var zipSha256: String = "",
    var zipMd5: String = "",
    var zipSize: Long = -1,
    var reqMinEngine: String = "",
    var vdfVersion: String = "",
    var vdfDate: String = ""
) {
    override fun toString(): String {
        return "FileEntry(name='$name', peFileSha256='$peFileSha256', fileSha256='$fileSha256', fileMd5='$fileMd5'" +
                ", fileSize=$fileSize, zipSha256='$zipSha256', zipMd5='$zipMd5', zipSize=$zipSize" +
                ", reqMinEngine='$reqMinEngine', vdfVersion='$vdfVersion', vdfDate='$vdfDate')"
    }
}
