package app.preferences

import android.content.Context

/** Makes the preference store of a name. */
interface PreferenceStoreProvider {
    fun createPreferenceStore(context: Context, namePreference: String, encrypted: Boolean): PreferenceStore
}
