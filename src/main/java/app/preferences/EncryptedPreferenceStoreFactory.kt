/*
 * Builds PreferenceStore instances backed by EncryptedPreferences and gives each one the factory's
 * EncryptionUtils.
 */
package app.preferences

import android.content.Context
import crypto.EncryptionUtils
import preferences.EncryptedPreferences

class EncryptedPreferenceStoreFactory(
    private val encryptionUtilsProvider: EncryptionUtils
) : PreferenceStoreProvider {

    override fun createPreferenceStore(
        context: Context,
        namePreference: String,
        encrypted: Boolean
    ): PreferenceStore {
        // Each call creates a new store and passes the encrypted flag on unchanged.
        return EncryptedPreferences(
            context,
            namePreference,
            encrypted,
            encryptionUtilsProvider
        )
    }
}
