/*
 * Stores the account's slot info as one JSON string under a single preference key and streams it
 * back decoded, emitting null while nothing has been saved.
 */
package app.slots

import app.json.fromJson2
import app.json.toJson2
import app.preferences.PreferenceStore
import datasource.AccountStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import model.AccountInfo

internal class SlotsInfoStore(private val preferenceStore: PreferenceStore) : AccountStore {
    override suspend fun saveSlotsInfo(slotsInfo: AccountInfo) {
        preferenceStore.putValue("slotsInfoField", slotsInfo.toJson2())
    }

    override fun slotsInfo(): Flow<AccountInfo?> =
        preferenceStore.getString("slotsInfoField").map { it?.fromJson2(AccountInfo::class.java) as AccountInfo? }

    companion object
}
