package auth.storage

import app.domain.CredentialsProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import preferences.PreferenceStore

/**
 * accountStorage holds per-account flags and is wiped by clearSession; globalStorage holds
 * credentials, remember-me and the device token, which survive it.
 */
class SecureCredentialStore(
    private val accountStorage: PreferenceStore,
    private val globalStorage: PreferenceStore,
) : CredentialsProvider {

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

    override suspend fun setEmail(email: String) {
        // The ivKey and alias here must match getEmail exactly, or values stored earlier can no
        // longer be read back.
        globalStorage.setEncrypted(
            key = EMAIL_KEY,
            ivKey = "field_email_encryption_iv",
            alias = EMAIL_ALIAS_KEY,
            value = email,
        )
    }

    override fun getEmail(): Flow<String?> {
        return globalStorage.observeEncrypted(
            key = EMAIL_KEY,
            ivKey = "field_email_encryption_iv",
            alias = EMAIL_ALIAS_KEY,
        )
    }

    override suspend fun setRememberMe(rememberMe: Boolean) {
        globalStorage.setBoolean(REMEMBER_ME_KEY, rememberMe)
    }

    override fun observeIntroShown(): Flow<Boolean> {
        // A missing or null preference reads as false, meaning not shown.
        return accountStorage.observe(introShownKey).map { it as Boolean? ?: false }
    }

    override fun observeRememberMe(): Flow<Boolean> {
        return globalStorage.observe(REMEMBER_ME_KEY).map { it as Boolean? ?: false }
    }

    /**
     * Only accountStorage is cleared, so email, password, remember-me and token stay stored.
     */
    override suspend fun clearSession() {
        accountStorage.clear()
    }

    override suspend fun setPassword(password: String) {
        globalStorage.setEncrypted(
            key = PASSWORD_KEY,
            ivKey = "field_password_encryption_iv",
            alias = PASSWORD_ALIAS_KEY,
            value = password,
        )
    }

    override fun getPassword(): Flow<String?> {
        return globalStorage.observeEncrypted(
            key = PASSWORD_KEY,
            ivKey = "field_password_encryption_iv",
            alias = PASSWORD_ALIAS_KEY,
        )
    }

    override suspend fun markIntroShown() {
        accountStorage.setBoolean(introShownKey, true)
    }

    override suspend fun setDeviceAuthToken(token: String) {
        // Keep this key, ivKey and alias identical to getDeviceAuthToken; each secret uses its own
        // pair.
        globalStorage.setEncrypted(
            key = DEVICE_AUTH_TOKEN_KEY,
            ivKey = "field_auth_tv_encryption_iv",
            alias = AUTH_TV_TOKEN_ALIAS_KEY,
            value = token,
        )
    }

    override fun getDeviceAuthToken(): Flow<String?> {
        return globalStorage.observeEncrypted(
            key = DEVICE_AUTH_TOKEN_KEY,
            ivKey = "field_auth_tv_encryption_iv",
            alias = AUTH_TV_TOKEN_ALIAS_KEY,
        )
    }
}
