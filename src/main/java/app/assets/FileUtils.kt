/*
 * Holds file helpers for asset extraction, hashing, deletion and text writes. copyAsset streams an
 * asset into a file through copy with a 1 KB buffer. The two digest methods read a file in 8 KB
 * chunks into a MessageDigest and encode the result as uppercase hex or as Base64. Both return an
 * empty string when the file is missing or the algorithm is unavailable.
 */
package app.assets

import android.content.res.AssetManager
import android.util.Base64
import com.brarilia.renrero.internal.log.NLOKLog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import okio.BufferedSink
import okio.buffer
import okio.sink

internal object FileUtils {

    private const val TAG = "MavUtils"

    /**
     * A null path throws on the !! assertion. FileOutputStream creates or truncates the target, so
     * its parent directory must already exist, which extractTree ensures first.
     */
    fun copyAsset(assetsManager: AssetManager, path: String?, file: File?) {
        val inputStream = assetsManager.open(path!!)
        val outputStream = FileOutputStream(file)
        copy(inputStream, outputStream)
        outputStream.flush()
        outputStream.close()
        inputStream.close()
    }

    /**
     * Returns true for any existing path; otherwise it returns whether mkdirs created the
     * directory and its missing parents.
     */
    fun ensureDirectory(path: String): Boolean {
        val directory = File(path)
        return if (!directory.exists()) {
            directory.mkdirs()
        } else true
    }

    fun fileDigestHex(file: File, algorithm: String): String {
        if (!file.exists()) {
            return ""
        }

        val messageDigest = try {
            MessageDigest.getInstance(algorithm)
        } catch (e: NoSuchAlgorithmException) {
            return ""
        }

        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(file)
            val buffer = ByteArray(8192)
            var read = 0
            // read returns -1 at end of stream, which ends the loop; only positive counts are fed
            // to the digest.
            while (read != -1) {
                read = inputStream.read(buffer)
                if (read > 0) {
                    messageDigest.update(buffer, 0, read)
                }
            }
        } catch (e: IOException) {
            NLOKLog.e(TAG, "Failed to read file content")
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    NLOKLog.e(TAG, "Unable to close file input stream")
                }
            }
        }

        return toHex(messageDigest.digest()).trim()
    }

    fun fileDigestBase64(file: File, algorithm: String): String {
        if (!file.exists()) {
            return ""
        }

        val messageDigest = try {
            MessageDigest.getInstance(algorithm)
        } catch (e: NoSuchAlgorithmException) {
            NLOKLog.e(TAG, "$algorithm algorithm not available")
            return ""
        }

        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(file)
            val buffer = ByteArray(8192)
            var read = 0
            while (read != -1) {
                read = inputStream.read(buffer)
                if (read > 0) {
                    messageDigest.update(buffer, 0, read)
                }
            }
        } catch (e: IOException) {
            NLOKLog.e(TAG, "Failed to read file content")
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    NLOKLog.e(TAG, "Unable to close file input stream")
                }
            }
        }

        // Base64.DEFAULT ends its output with a newline, and trim strips it.
        return Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT).trim()
    }

    fun deleteDirectory(dir: File) {
        dir.deleteRecursively()
    }

    /**
     * If immediate deletion fails, deletion is deferred until the virtual machine exits instead of
     * raising an error.
     */
    fun deleteQuietly(file: File) {
        if (file.exists() && !file.delete()) {
            file.deleteOnExit()
        }
    }

    /**
     * Any existing file is removed first, then the content is written as UTF-8 through an okio
     * buffered sink. The parent directory must exist.
     */
    fun writeText(path: String, content: String): File {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }

        val target = file.sink()
        val out: BufferedSink = target.buffer()
        out.writeUtf8(content)
        out.flush()
        out.close()

        return file
    }


    @Throws(IOException::class)
    fun copy(inputStream: InputStream, out: OutputStream) {
        val buffer = ByteArray(1024)
        var read: Int
        while (inputStream.read(buffer).also { read = it } != -1) {
            out.write(buffer, 0, read)
        }
    }

    /**
     * Adding 0x100 forces three hex digits so that substring(1) keeps exactly two. For example,
     * byte 0x0A gives 266, which is "10a", then "0a", then "0A" after uppercase.
     */
    private fun toHex(bytes: ByteArray?): String {
        val buffer = StringBuilder()
        bytes?.forEach { byte -> buffer.append(Integer.toString(byte.toInt().and(0xff) + 0x100, 16).substring(1)) }

        return buffer.toString().uppercase()
    }

}
