/*
 * Encrypts and decrypts strings with AES in two ways: a passphrase scheme using AES-CBC, where
 * both key and IV come from hex digests of the phrase, and an AES-GCM scheme using a key held in
 * the Android key store under an alias, created on first use. encryptAsync and decryptAsync run on
 * the IO dispatcher and load the key store on each call. encryptAsync returns Base64 ciphertext
 * with its Base64 IV, or, on any caught exception, the unchanged input paired with the marker
 * "EmptyIv". decryptAsync compares its IV bytes with that marker and, on a match, returns the data
 * as it is.
 */
package crypto

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import timber.log.Timber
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

    /**
     * PKCS5 padding is stripped by doFinal, which throws if the key or IV does not match the one
     * used to encrypt; the plaintext bytes are read as UTF-8.
     */
    private fun decryptAesCbc(ciphertext: ByteArray, key: SecretKey, iv: IvParameterSpec): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, iv)
        val clearBytes = cipher.doFinal(ciphertext)
        return String(clearBytes, Charsets.UTF_8)
    }

    private fun toHex(bytes: ByteArray, lowerCase: Boolean): CharArray =
        encodeHex(bytes, if (lowerCase) HEX_LOWER else HEX_UPPER)

    /**
     * Each byte becomes two characters, high nibble first, so the output is twice as long as the
     * input.
     */
    private fun encodeHex(bytes: ByteArray, table: CharArray): CharArray {
        val length = bytes.size
        val out = CharArray(length shl 1)
        var i = 0
        var j = 0
        while (i < length) {
            // Masking with 0xF0 before the shift keeps a negative byte from giving a negative
            // index: byte 0xA7 is -89 as an Int, and 0xF0 and -89 is 0xA0, which shifted by four
            // gives 10, so the lowercase table gives 'a', then 0x0F and -89 gives 7, so '7'.
            out[j++] = table[(0xF0 and bytes[i].toInt()) ushr 4]
            out[j++] = table[0x0F and bytes[i].toInt()]
            i++
        }
        return out
    }

    // The IV is the first 16 bytes of the lowercase SHA-256 hex digest of the phrase
    private fun deriveIv(phrase: String): IvParameterSpec {
        // The hex string is 64 characters, so the 16 IV bytes are ASCII hex digits rather than raw
        // digest bytes, and the same phrase always yields the same IV.
        val hexLower = sha256Hex(phrase).toByteArray(Charsets.UTF_8)
        val iv = hexLower.copyOf(16)
        return IvParameterSpec(iv)
    }

    // The key is the first 16 bytes of the lowercase SHA-1 hex digest of the phrase
    private fun deriveSecretKey(phrase: String): SecretKey {
        // SHA-1 hex is 40 characters; taking 16 of them gives a 128-bit AES key made of ASCII hex
        // digits.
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

    /**
     * Creates a 256-bit AES key for GCM without padding, usable for both encryption and
     * decryption, only when the alias is missing; an existing key under the alias is kept.
     */
    private fun generateKeyIfAbsent(keyAlias: String) {
        // The key store must be loaded before it can be queried; null means no password or input
        // stream.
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

    /**
     * A missing digest algorithm is rethrown as IllegalArgumentException.
     */
    private fun messageDigest(algorithm: String): MessageDigest =
        try { MessageDigest.getInstance(algorithm) } catch (e: NoSuchAlgorithmException) { throw IllegalArgumentException(e) }

    private fun toUtf8Bytes(value: String): ByteArray = value.toByteArray(Charsets.UTF_8)

    private fun sha1Hex(input: String): String = String(toHex(sha1(toUtf8Bytes(input)), true))

    private fun sha1(bytes: ByteArray): ByteArray = messageDigest("SHA-1").digest(bytes)

    private fun sha256Hex(input: String): String = String(toHex(sha256(toUtf8Bytes(input)), true))

    private fun sha256(bytes: ByteArray): ByteArray = messageDigest("SHA-256").digest(bytes)


    /**
     * Key and IV are both derived from the same phrase, so this only decrypts data encrypted with
     * that phrase-derived pair in CBC mode.
     */
    override fun decrypt(key: String, body: String): String {

        val secretKey = deriveSecretKey(key)
        val ivSpec = deriveIv(key)
        val encrypted = Base64.decode(body, Base64.DEFAULT)
        return decryptAesCbc(encrypted, secretKey, ivSpec)

    }

    /** False where the Android key store cannot be had, so values are kept as they are. */
    override fun isEnabled(keyAlias: String): Boolean =
        try { hasKey(keyAlias) } catch (e: KeyStoreException) { false }

    /**
     * KeyStore.getInstance throws KeyStoreException when the Android key store is not available,
     * which isEnabled turns into false.
     */
    override fun hasKey(keyAlias: String): Boolean {
          val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
          return keyStore.containsAlias(keyAlias)
    }

    override suspend fun decryptAsync(data: String, iv: ByteArray, keyAlias: String): String {
        return coroutineScope {
            withContext(Dispatchers.IO) {
                try {
                    Timber.d("Starting decryption - encryptedData length: ${data.length}")
                    Timber.d("IV length: ${iv.size}, keyAlias: $keyAlias")

                    // A failed require throws IllegalArgumentException, which the catch below logs
                    // and rethrows. Because these checks run before the marker test, empty data
                    // carrying the marker still fails.
                    require(data.isNotEmpty()) { "Encrypted data cannot be null or empty" }
                    require(iv.isNotEmpty()) { "IV cannot be null or empty" }
                    // Data stored without encryption carries the "EmptyIv" marker instead of an IV
                    if (iv.contentEquals("EmptyIv".toByteArray())) return@withContext data
                    Timber.d("Input validation passed")

                    // Running this on the decrypt path means getKey below finds a key even for an
                    // alias that has never encrypted anything.
                    generateKeyIfAbsent(keyAlias)
                    Timber.d("Key generation checked")

                    val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                    Timber.d("KeyStore initialized: AndroidKeyStore")

                    val secretKey = (keyStore.getKey(keyAlias, null) as? SecretKey)
                        ?: throw IllegalStateException("SecretKey is null")
                    Timber.d("SecretKey retrieved for alias: $keyAlias")

                    val transform = "AES/GCM/NoPadding"
                    val cipher = Cipher.getInstance(transform)
                    // The 128-bit tag length must match the tag produced at encryption, and the IV
                    // must be the raw bytes encryptAsync produced, not their Base64 text.
                    val ivSpec = GCMParameterSpec(128, iv)
                    Timber.d("Cipher initialized with transformation: $transform")

                    cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
                    Timber.d("Cipher initialized in decrypt mode with GCMParameterSpec")
                    val encryptedBytes = Base64.decode(data, Base64.DEFAULT)
                    Timber.d("Decoded data length: ${encryptedBytes.size}")
                    // GCM checks the authentication tag here and throws if the key, IV or
                    // ciphertext differ from what was used to encrypt.
                    val decryptedBytes = cipher.doFinal(encryptedBytes)
                    Timber.d("Data decrypted, length: ${decryptedBytes.size}")
                    val result = String(decryptedBytes, Charsets.UTF_8)
                    Timber.d("Final decrypted string length: ${result.length}")

                    result
                } catch (e: Exception) {
                    Timber.e(e, "Decryption failed with keyAlias: $keyAlias")

                    // Every branch rethrows, so decryption failures reach the caller after being
                    // logged.
                    when (e) {
                        is KeyStoreException -> {
                            Timber.w("KeyStoreException - rethrowing")
                            throw e
                        }
                        is IllegalStateException -> {
                            Timber.w("IllegalStateException - rethrowing")
                            throw e
                        }
                        else -> throw e
                    }
                }
            }
        }
    }

    /**
     * The returned pair is Base64 ciphertext first and Base64 IV second; the caller must store
     * both, since decryptAsync needs the IV.
     */
    override suspend fun encryptAsync(data: String, keyAlias: String): Pair<String, String> {
        return coroutineScope {
            withContext(Dispatchers.IO) {
                try {
                    Timber.d("Starting encryption - plainText length: ${data.length}, keyAlias: $keyAlias")

                    generateKeyIfAbsent(keyAlias)
                    Timber.d("Key generation checked")

                    val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                    Timber.d("KeyStore initialized: AndroidKeyStore")

                    // The safe cast turns a non-secret key entry into null, which becomes
                    // IllegalStateException and so falls into the plaintext branch below.
                    val secretKey = (keyStore.getKey(keyAlias, null) as? SecretKey)
                        ?: throw IllegalStateException("SecretKey is null")
                    Timber.d("SecretKey retrieved for alias: $keyAlias")

                    val transform = "AES/GCM/NoPadding"
                    val cipher = Cipher.getInstance(transform).apply {
                        Timber.d("Cipher initialized with transformation: $transform")
                        // No IV is passed, so the provider generates a fresh random one for each
                        // call; it must be read back from the cipher afterwards.
                        init(Cipher.ENCRYPT_MODE, secretKey)
                    }
                    val iv = cipher.iv ?: throw IllegalStateException("IV is null")
                    Timber.d("Cipher initialized in encrypt mode, IV length: ${iv.size}")

                    val bytes = data.toByteArray(Charsets.UTF_8)
                    // GCM appends the 128-bit tag, so 5 input bytes give 21 output bytes.
                    val encryptedBytes = cipher.doFinal(bytes)
                    Timber.d("Data encrypted, length: ${encryptedBytes.size}")

                    // Base64.DEFAULT inserts line breaks and a trailing newline, which the DEFAULT
                    // decoding in decryptAsync accepts.
                    val encodedData = Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
                    val encodedIv = Base64.encodeToString(iv, Base64.DEFAULT)
                    Timber.d("Final encoded data length: ${encodedData.length}, IV length: ${encodedIv.length}")

                    encodedData to encodedIv
                } catch (e: Exception) {
                    Timber.e(e, "Encryption failed with keyAlias: $keyAlias")

                    // Every exception caught here returns the input unencrypted with the "EmptyIv"
                    // marker instead of an IV, so a failed encryption never throws to the caller.
                    when (e) {
                        is KeyStoreException -> {
                            Timber.w("KeyStoreException - returning plaintext")
                            data to "EmptyIv"
                        }
                        is IllegalStateException -> {
                            Timber.w("IllegalStateException - returning plaintext")
                            data to "EmptyIv"
                        }
                        else -> {
                            Timber.w("${e.message} + ${e.cause} - returning plaintext")
                            data to "EmptyIv"
                        }
                    }
                }
            }
        }
    }
}
