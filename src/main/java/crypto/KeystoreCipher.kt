package crypto

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import g80.a_2
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

public class KeystoreCipher : EncryptionUtils {

    private fun decryptAesCbc(ciphertext: ByteArray, key: SecretKey, iv: IvParameterSpec): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, iv)
        val clearBytes = cipher.doFinal(ciphertext)
        return String(clearBytes, Charsets.UTF_8)
    }

    private fun toHex(bytes: ByteArray, lowerCase: Boolean): CharArray =
        encodeHex(bytes, if (lowerCase) HEX_LOWER else HEX_UPPER)

    private fun encodeHex(bytes: ByteArray, table: CharArray): CharArray {
        val length = bytes.size
        val out = CharArray(length shl 1)
        var i = 0
        var j = 0
        while (i < length) {
            out[j++] = table[(0xF0 and bytes[i].toInt()) ushr 4]
            out[j++] = table[0x0F and bytes[i].toInt()]
            i++
        }
        return out
    }

    // The IV is the first 16 bytes of the lowercase SHA-256 hex digest of the phrase
    private fun deriveIv(phrase: String): IvParameterSpec {
        val hexLower = sha256Hex(phrase).toByteArray(Charsets.UTF_8)
        val iv = hexLower.copyOf(16)
        return IvParameterSpec(iv)
    }

    // The key is the first 16 bytes of the lowercase SHA-1 hex digest of the phrase
    private fun deriveSecretKey(phrase: String): SecretKey {
        val hexLower = sha1Hex(phrase).toByteArray(Charsets.UTF_8)
        val keyBytes = hexLower.copyOf(16)
        return SecretKeySpec(keyBytes, "AES")
    }

    companion object {
        private val HEX_UPPER = charArrayOf(
            '0','1','2','3','4','5','6','7',
            '8','9','A','B','C','D','E','F'
        )
        private val HEX_LOWER = charArrayOf(
            '0','1','2','3','4','5','6','7',
            '8','9','a','b','c','d','e','f'
        )
    }

    private fun generateKeyIfAbsent(keyAlias: String) {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        if (!keyStore.containsAlias(keyAlias)) {
            val keyGenerator =
                KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            val spec = KeyGenParameterSpec.Builder(
                keyAlias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build()
            keyGenerator.init(spec)
            keyGenerator.generateKey()
        }
    }

    private fun messageDigest(algorithm: String): MessageDigest =
        try { MessageDigest.getInstance(algorithm) } catch (e: NoSuchAlgorithmException) { throw IllegalArgumentException(e) }

    private fun toUtf8Bytes(value: String): ByteArray = value.toByteArray(Charsets.UTF_8)

    private fun sha1Hex(input: String): String = String(toHex(sha1(toUtf8Bytes(input)), true))

    private fun sha1(bytes: ByteArray): ByteArray = messageDigest("SHA-1").digest(bytes)

    private fun sha256Hex(input: String): String = String(toHex(sha256(toUtf8Bytes(input)), true))

    private fun sha256(bytes: ByteArray): ByteArray = messageDigest("SHA-256").digest(bytes)


    override fun decrypt(key: String, body: String): String {

        val secretKey = deriveSecretKey(key)
        val ivSpec = deriveIv(key)
        val encrypted = Base64.decode(body, Base64.DEFAULT)
        return decryptAesCbc(encrypted, secretKey, ivSpec)

    }

    override fun hasKey(keyAlias: String): Boolean {
          val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
          return keyStore.containsAlias(keyAlias)
    }

    override suspend fun decryptAsync(data: String, iv: ByteArray, keyAlias: String): String {
        return coroutineScope {
            withContext(Dispatchers.IO) {
                try {
                    a_2.a("Starting decryption - encryptedData length: ${data.length}")
                    a_2.a("IV length: ${iv.size}, keyAlias: $keyAlias")

                    require(data.isNotEmpty()) { "Encrypted data cannot be null or empty" }
                    require(iv.isNotEmpty()) { "IV cannot be null or empty" }
                    // Data stored without encryption carries the "EmptyIv" marker instead of an IV
                    if (iv.contentEquals("EmptyIv".toByteArray())) return@withContext data
                    a_2.a("Input validation passed")

                    generateKeyIfAbsent(keyAlias)
                    a_2.a("Key generation checked")

                    val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                    a_2.a("KeyStore initialized: AndroidKeyStore")

                    val secretKey = (keyStore.getKey(keyAlias, null) as? SecretKey)
                        ?: throw IllegalStateException("SecretKey is null")
                    a_2.a("SecretKey retrieved for alias: $keyAlias")

                    val transform = "AES/GCM/NoPadding"
                    val cipher = Cipher.getInstance(transform)
                    val ivSpec = GCMParameterSpec(128, iv)
                    a_2.a("Cipher initialized with transformation: $transform")

                    cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
                    a_2.a("Cipher initialized in decrypt mode with GCMParameterSpec")
                    val encryptedBytes = Base64.decode(data, Base64.DEFAULT)
                    a_2.a("Decoded data length: ${encryptedBytes.size}")
                    val decryptedBytes = cipher.doFinal(encryptedBytes)
                    a_2.a("Data decrypted, length: ${decryptedBytes.size}")
                    val result = String(decryptedBytes, Charsets.UTF_8)
                    a_2.a("Final decrypted string length: ${result.length}")

                    result
                } catch (e: Exception) {
                    a_2.e(e, "Decryption failed with keyAlias: $keyAlias")

                    when (e) {
                        is KeyStoreException -> {
                            a_2.p("KeyStoreException - returning encrypted data")
                            data
                        }
                        is IllegalStateException -> {
                            a_2.p("IllegalStateException - returning encrypted data")
                            data
                        }
                        else -> throw e
                    }
                }
            }
        }
    }

    override suspend fun encryptAsync(data: String, keyAlias: String): Pair<String, String> {
        return coroutineScope {
            withContext(Dispatchers.IO) {
                try {
                    a_2.a("Starting encryption - plainText length: ${data.length}, keyAlias: $keyAlias")

                    generateKeyIfAbsent(keyAlias)
                    a_2.a("Key generation checked")

                    val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                    a_2.a("KeyStore initialized: AndroidKeyStore")

                    val secretKey = (keyStore.getKey(keyAlias, null) as? SecretKey)
                        ?: throw IllegalStateException("SecretKey is null")
                    a_2.a("SecretKey retrieved for alias: $keyAlias")

                    val transform = "AES/GCM/NoPadding"
                    val cipher = Cipher.getInstance(transform).apply {
                        a_2.a("Cipher initialized with transformation: $transform")
                        init(Cipher.ENCRYPT_MODE, secretKey)
                    }
                    val iv = cipher.iv ?: throw IllegalStateException("IV is null")
                    a_2.a("Cipher initialized in encrypt mode, IV length: ${iv.size}")

                    val bytes = data.toByteArray(Charsets.UTF_8)
                    val encryptedBytes = cipher.doFinal(bytes)
                    a_2.a("Data encrypted, length: ${encryptedBytes.size}")

                    val encodedData = Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
                    val encodedIv = Base64.encodeToString(iv, Base64.DEFAULT)
                    a_2.a("Final encoded data length: ${encodedData.length}, IV length: ${encodedIv.length}")

                    encodedData to encodedIv
                } catch (e: Exception) {
                    a_2.e(e, "Encryption failed with keyAlias: $keyAlias")

                    when (e) {
                        is KeyStoreException -> {
                            a_2.p("KeyStoreException - returning plaintext")
                            data to "EmptyIv"
                        }
                        is IllegalStateException -> {
                            a_2.p("IllegalStateException - returning plaintext")
                            data to "EmptyIv"
                        }
                        else -> {
                            a_2.p("${e.message} + ${e.cause} - returning plaintext")
                            data to "EmptyIv"
                        }
                    }
                }
            }
        }
    }
}
