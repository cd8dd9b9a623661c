/*
 * Keeps login data in two preference stores. Email, password and device token go through
 * putEncryptedString in the global store, each with its own data key, IV key and alias, and are
 * read back as flows. Remember-me also sits in the global store, while the intro flag lives in the
 * account store, the only one clearSession wipes.
 */
package auth.storage

import app.domain.CredentialsProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import app.preferences.PreferenceStore

class SecureCredentialStore(
    private val accountStorage: PreferenceStore,
    private val globalStorage: PreferenceStore,
) : CredentialsProvider {

    /**
     * Stored in accountStorage, so clearSession resets it and observeIntroShown reports false
     * again.
     */
    private val introShownKey = "field_is_show_intro_and_subscriptions"

    private companion object {
        const val REMEMBER_ME_KEY = "field_remember_me"
        const val DEVICE_AUTH_TOKEN_KEY = "field_device_auth_token"

        const val PASSWORD_KEY = "field_password"
        const val EMAIL_KEY = "field_email"
        const val PASSWORD_ALIAS_KEY = "field_key_store_alias_pass"
        const val EMAIL_ALIAS_KEY = "field_key_store_alias_email"
        const val AUTH_TV_TOKEN_ALIAS_KEY = "field_key_store_alias_auth_tv_token"
    }

    /**
     * Uses the same data key, IV key and alias as getEmail; changing one side alone breaks the
     * pairing.
     */
    override suspend fun setEmail(email: String) {
        globalStorage.putEncryptedString(
            dataKey = EMAIL_KEY,
            ivKey = "field_email_encryption_iv",
            value = email,
            encryptionAlias = EMAIL_ALIAS_KEY,
        )
    }

    override fun getEmail(): Flow<String?> {
        return globalStorage.getEncryptedString(
            dataKey = EMAIL_KEY,
            ivKey = "field_email_encryption_iv",
            encryptionAlias = EMAIL_ALIAS_KEY,
        )
    }

    override suspend fun setRememberMe(rememberMe: Boolean) {
        // Saved unencrypted in globalStorage, so it survives clearSession.
        globalStorage.putValue(REMEMBER_ME_KEY, rememberMe)
    }

    override fun observeIntroShown(): Flow<Boolean> {
        // A missing (null) entry maps to false, so the flow emits false until markIntroShown runs.
        return accountStorage.getBoolean(introShownKey).map { it ?: false }
    }

    override fun observeRememberMe(): Flow<Boolean> {
        return globalStorage.getBoolean(REMEMBER_ME_KEY).map { it ?: false }
    }

    /**
     * Clears only accountStorage; email, password, device token and remember-me in globalStorage
     * remain.
     */
    override suspend fun clearSession() {
        accountStorage.clear()
    }

    override suspend fun setPassword(password: String) {
        globalStorage.putEncryptedString(
            dataKey = PASSWORD_KEY,
            ivKey = "field_password_encryption_iv",
            value = password,
            encryptionAlias = PASSWORD_ALIAS_KEY,
        )
    }

    override fun getPassword(): Flow<String?> {
        return globalStorage.getEncryptedString(
            dataKey = PASSWORD_KEY,
            ivKey = "field_password_encryption_iv",
            encryptionAlias = PASSWORD_ALIAS_KEY,
        )
    }

    override suspend fun markIntroShown() {
        accountStorage.putValue(introShownKey, true)
    }

    /**
     * The IV key and alias use the auth_tv spelling rather than the data key's name;
     * getDeviceAuthToken must repeat them.
     */
    override suspend fun setDeviceAuthToken(token: String) {
        globalStorage.putEncryptedString(
            dataKey = DEVICE_AUTH_TOKEN_KEY,
            ivKey = "field_auth_tv_encryption_iv",
            value = token,
            encryptionAlias = AUTH_TV_TOKEN_ALIAS_KEY,
        )
    }

    override fun getDeviceAuthToken(): Flow<String?> {
        return globalStorage.getEncryptedString(
            dataKey = DEVICE_AUTH_TOKEN_KEY,
            ivKey = "field_auth_tv_encryption_iv",
            encryptionAlias = AUTH_TV_TOKEN_ALIAS_KEY,
        )
    }
}
