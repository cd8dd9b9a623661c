/*
 * Computes SHA-256 of byte arrays, strings and files as lowercase hex, whereas FileUtils produces
 * uppercase. sha256 and sha256Text go through digest, which returns an empty string if the
 * algorithm is missing. sha256File streams the file through okio and returns null after logging a
 * missing algorithm or an I/O error.
 */
package app.assets

import com.brarilia.renrero.internal.log.NLOKLog
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import okio.buffer
import okio.source

internal object HashUtils {
    private const val TAG = "MavUtils"

    private val HEX_DIGITS = "0123456789abcdef".toCharArray()

    fun sha256(bytes: ByteArray): String {
        return digest(bytes, "SHA-256")
    }

    fun sha256File(file: File): String? {
        try {
            val source = file.source()
            // use closes the buffered source, and with it the file source, even when the return
            // exits from inside the block.
            source.buffer().use { bufferedSource ->
                val md = MessageDigest.getInstance("SHA-256")
                val buffer = ByteArray(8192)
                var size: Int
                while (bufferedSource.read(buffer).also { size = it } != -1) {
                    md.update(buffer, 0, size)
                }
                return toHex(md.digest())
            }
        } catch (e: NoSuchAlgorithmException) {
            NLOKLog.e(TAG, "Failed to get SHA256 for " + file.absolutePath + ". Error " + e.message)
        } catch (e: IOException) {
            NLOKLog.w(TAG, "Failed to get SHA256 for " + file.absolutePath + ". Error " + e.message)
        }
        return null
    }

    fun sha256Text(textToHash: String): String {
        // Kotlin's toByteArray encodes as UTF-8 by default.
        val bytes = textToHash.toByteArray()
        return sha256(bytes)
    }

    private fun digest(bytes: ByteArray, algorithm: String): String {
        return try {
            val md: MessageDigest = MessageDigest.getInstance(algorithm)
            md.update(bytes)
            toHex(md.digest())
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }

    private fun toHex(bytes: ByteArray?): String {
        if (bytes == null) {
            return ""
        }
        val hexDigits = CharArray(bytes.size * 2)
        var i = 0
        for (index in bytes.indices) {
            val b: Byte = bytes[index]
            // The operators apply left to right. For byte 0xA7, toInt gives 0xFFFFFFA7, masking
            // gives 0xA0, and the shift gives 0xA, which is 'a'. The next line gives '7'.
            hexDigits[i++] = HEX_DIGITS[b.toInt() and 0xF0 ushr 4]
            hexDigits[i++] = HEX_DIGITS[b.toInt() and 0x0F]
        }
        return String(hexDigits)
    }
}
