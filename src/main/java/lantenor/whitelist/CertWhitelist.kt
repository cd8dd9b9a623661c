/*
 * Holds the trusted certificate fingerprints read from an encrypted whitelist file.
 * loadWhitelistFile finds a 16-byte marker near the end of the file. It treats the first 16 bytes
 * as the IV and the bytes between them and the marker as AES-CBC ciphertext, then parses the
 * decrypted JSON. The fingerprints replace the list under the lock, the product version goes to
 * RenreroState.lastMessage, and isTrustedHash answers lookups against that list.
 */
package lantenor.whitelist

import app.init.RenreroState
import com.brarilia.renrero.internal.log.NLOKLog
import java.io.RandomAccessFile
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

internal class CertWhitelist {
    private val lock : Any = Any()
    /**
     * Replaced as a whole and never mutated, so a lookup sees either the old list or the new one.
     */
    private var trustedHashes : List<String> = arrayListOf()

    fun hasTrustedCerts() : Boolean {
        return trustedHashes.isNotEmpty()
    }

    fun isTrustedHash(hash: String): Boolean {
        if (!hasTrustedCerts()) {
            NLOKLog.e("MavAVKCCert", "No trusted certs found")

            return false
        }

        synchronized(lock) {
            return trustedHashes.contains(hash)
        }
    }

    fun clear() {
        // Clearing also resets the version, so verdicts cached against the old version no longer
        // match.
        RenreroState.lastMessage = ""

        trustedHashes = arrayListOf()
    }

    fun loadWhitelistFile(path: String): Boolean {
        // Marker that follows the encrypted payload in the file
        val sig = byteArrayOf(65, 86, 67, 83, 52, 70, 51, 65, 52, 50, 48, 48, 67, 51, 55, 79)

        // placeholder AES-256 key
        val key = ByteArray(32)

        var file: RandomAccessFile? = null
        try {
            val raf = RandomAccessFile(path, "r").also { file = it }
            val len = raf.length().toInt()

            val data = ByteArray(len)
            val iv = ByteArray(16)
            var aesData: ByteArray? = null

            raf.readFully(data)

            // Scanning starts 32 bytes before the end and moves toward the start, so at least 16
            // bytes follow the marker. For a 100-byte file the first candidate is offset 68, and a
            // match there yields 52 ciphertext bytes (offsets 16 to 67). Files of 32 bytes or
            // fewer never enter the loop and fail as unparsed.
            var index = len - 16 - sig.size

            loop@ while (index > 0) {
                for (i in 0 until 16) {
                    if (data[index + i] != sig[i])
                        break

                    // Reached only when all 16 bytes matched; a marker before offset 16 gives a
                    // negative array size, which throws and ends in the catch.
                    if (i == 15) { // last loop iteration...
                        aesData = ByteArray(index - 16)
                        System.arraycopy(data, 0, iv, 0, 16)
                        System.arraycopy(data, 16, aesData, 0, aesData.size)
                        break@loop
                    }
                }
                index--
            }

            raf.close()

            if (aesData == null) {
                NLOKLog.e("MavAVKCCert", "Failed to parse data")
                return false
            }

            val ivspec = IvParameterSpec(iv)
            val spec = SecretKeySpec(key, "AES")

            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, spec, ivspec)

            // A wrong key, bad padding or a missing JSON field throws here, before the list is
            // touched, so a failed load keeps the previous fingerprints and version.
            val json = JSONObject(String(cipher.doFinal(aesData), Charsets.UTF_8))
            val android = json.getJSONObject("whitelist").getJSONArray("android")
            val lastMessage = json.getJSONObject("product").getString("version")

            val fingerprints = arrayListOf<String>()
            for (i in 0 until android.length()) {
                fingerprints.add(android.getJSONObject(i).getString("fingerprint"))
            }

            synchronized(lock) {
                trustedHashes = fingerprints
            }

            RenreroState.lastMessage = lastMessage

            NLOKLog.i("MavAVKCCert", "Loaded version $lastMessage")
            return true

        } catch (e: Exception) {
            NLOKLog.e("MavAVKCCert","Failed to load the new list: ${e.message}")

            return false
        } finally {
            file?.close()
        }
    }
}
