package app.slots

import app.json.fromJson2
import app.json.toJson2
import app.preferences.PreferenceStore
import datasource.AccountStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import model.AccountInfo

internal class SlotsInfoStore(private val preferenceStore: PreferenceStore) : AccountStore {
    companion object

    override suspend fun saveSlotsInfo(slotsInfo: AccountInfo) {
        // One fixed key, so each save replaces the previous slots info.
        preferenceStore.put("slotsInfoField", slotsInfo.toJson2())
    }

    override fun slotsInfo(): Flow<AccountInfo?> =
        preferenceStore.observe("slotsInfoField").map { (it as String?)?.fromJson2(AccountInfo::class.java) as AccountInfo? }
}
