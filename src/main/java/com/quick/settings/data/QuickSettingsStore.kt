package com.quick.settings.data

import kotlinx.coroutines.flow.Flow

/**
 * Quick settings persistence; reads are returned as flows rather than one-off values.
 */
interface QuickSettingsStore {

    /** Return Vpn state if it is not valid. */
    fun getVpnStateIsNotValid(): Flow<String>

    /**
     * Save shortcut intent data
     * @param data shortcut intent data
     */
    suspend fun saveShortcutIntentData(data: Map<String, String>)

    /**
     * Get shortcut intent data.
     * @return shortcut intent data
     */
    fun getShortcutIntentData(): Flow<Map<String, String>>
}
