/*
 * Stand-in for the antivirus engine's native APK reader (outside code, not rebuilt), the calls
 * that the SDK's ApkFile and AndroidManifestParser make: it walks the entries of the archive that
 * it is handed, hands each one on with a handle to its uncompressed content, reports whether the
 * stored entries are aligned to four bytes, and judges whether a component name looks random.
 */
package engine

import com.brarilia.renrero.internal.apktool.ApkParseCallback
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.ZipFile

object ApkNative {
    private class Entry(val content: ByteArray, var read: Boolean = false)

    private val entries = ConcurrentHashMap<Long, Entry>()
    private val handles = AtomicLong()

    /** Walks the archive at [filePath]; true when it cannot be read as one. */
    fun parse(filePath: String, callback: ApkParseCallback): Boolean = try {
        ZipFile(filePath).use { zip ->
            for (entry in zip.entries()) {
                if (entry.isDirectory) continue
                val content = zip.getInputStream(entry).use { it.readBytes() }
                val handle = handles.incrementAndGet()
                entries[handle] = Entry(content)
                try {
                    callback.archiveEntry(entry.name, content.size.toLong(), handle)
                } finally {
                    entries.remove(handle)
                }
            }
        }
        callback.isZipAligned(storedEntriesAligned(File(filePath)))
        false
    } catch (e: Exception) {
        true
    }

    /** The entry's content in one chunk, then an empty chunk for its end. */
    fun uncompressEntryStream(handle: Long): ByteArray {
        val entry = entries[handle] ?: return ByteArray(0)
        if (entry.read) return ByteArray(0)
        entry.read = true
        return entry.content
    }

    fun uncompressEntryStreamReset(handle: Long) {
        entries[handle]?.read = false
    }

    /** Walks the local headers: each stored (uncompressed) entry's data must start at a multiple of 4. */
    private fun storedEntriesAligned(file: File): Boolean = RandomAccessFile(file, "r").use { raf ->
        val header = ByteArray(30)
        var offset = 0L
        while (offset + 30 <= raf.length()) {
            raf.seek(offset)
            raf.readFully(header)
            fun short(at: Int) = (header[at].toInt() and 0xFF) or ((header[at + 1].toInt() and 0xFF) shl 8)
            fun int(at: Int) = short(at).toLong() or (short(at + 2).toLong() shl 16)
            if (int(0) != 0x04034b50L) break
            val dataStart = offset + 30 + short(26) + short(28)
            if (short(8) == 0 && dataStart % 4 != 0L) return false
            if (short(6) and 0x08 != 0) break
            offset = dataStart + int(18)
        }
        true
    }

    /** A name looks random when its last part is long and holds almost no vowels. */
    fun isRandomString(name: String): Boolean {
        val part = name.substringAfterLast('.').filter { it.isLetter() }
        return part.length >= 6 && part.count { it.lowercaseChar() in "aeiouy" } * 6 < part.length
    }
}
