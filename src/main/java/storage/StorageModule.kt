package storage

import app.preferences.EncryptedPreferenceStoreFactory
import app.preferences.PreferenceStoreProvider
import crypto.EncryptionUtils
import crypto.KeystoreCipher
import org.koin.dsl.module

/** The preference stores' factory and the encryption it gives them. */
val storageModule = module {
    single<EncryptionUtils> { KeystoreCipher() }
    single<PreferenceStoreProvider> { EncryptedPreferenceStoreFactory(get()) }
}
