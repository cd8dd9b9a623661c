package crypto

/** Encrypts stored values with a key of the Android key store, named by its alias. */
interface EncryptionUtils {
    fun decrypt(key: String, body: String): String
    fun isEnabled(keyAlias: String): Boolean
    fun hasKey(keyAlias: String): Boolean
    /** Gives the cipher text and its IV, both Base64. */
    suspend fun encryptAsync(data: String, keyAlias: String): Pair<String, String>
    suspend fun decryptAsync(data: String, iv: ByteArray, keyAlias: String): String
}
