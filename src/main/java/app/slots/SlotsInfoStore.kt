package app.slots

import app.json.toJson
import app.preferences.PreferenceStore

internal class SlotsInfoStore(private val preferenceStore: PreferenceStore) : SlotsInfoSaver {
    companion object

    override suspend fun saveSlotsInfo(slotsInfo: SlotsInfo) {
        // One fixed key, so each save replaces the previous slots info.
        preferenceStore.put("slotsInfoField", slotsInfo.toJson())
    }
}
