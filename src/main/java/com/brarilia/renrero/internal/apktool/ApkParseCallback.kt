/*
 * Receives archive entries by name, size and handle, plus a zip-alignment result; @Keep stops code
 * shrinking from removing or renaming it.
 */
package com.brarilia.renrero.internal.apktool

import androidx.annotation.Keep

@Keep
interface ApkParseCallback {
    fun archiveEntry(entryFilename: String, entrySize: Long, entryHandle: Long)
    fun isZipAligned(isZipAligned: Boolean)
}
