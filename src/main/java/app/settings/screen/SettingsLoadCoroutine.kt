/*
 * Runs loadVersionInfo on the IO dispatcher and returns its string, suspending the caller
 * meanwhile.
 */
package app.settings.screen

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SettingsViewModel.settingsLoadCoroutine(): String {
    return withContext(Dispatchers.IO){
        loadVersionInfo()
    }
}
