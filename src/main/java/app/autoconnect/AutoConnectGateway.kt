package app.autoconnect

import app.location2.CategoryTab
import app.location2.Location2
import kotlinx.coroutines.flow.Flow

/** The auto-connect settings: on or off, its mode, the location (and its tab) to connect to, and its start flags. */
interface AutoConnectGateway {
    fun enabledFlow(): Flow<Boolean?>
    suspend fun setEnabled(enabled: Boolean)
    fun modeFlow(): Flow<Boolean?>
    suspend fun setMode(mode: Boolean)
    fun locationTabFlow(): Flow<CategoryTab?>
    suspend fun setLocationTab(value: CategoryTab?)
    fun locationFlow(): Flow<Location2?>
    suspend fun setLocation(value: Location2?)
    fun hasStartedFlow(): Flow<Boolean?>
    suspend fun setHasStarted(hasStarted: Boolean)
    fun afterRebootFlow(): Flow<Boolean?>
    suspend fun setAfterReboot(afterReboot: Boolean)

    /** The restore of the default settings' names: the location, the switch and the app-launch switch ([setMode]). */
    suspend fun setAutoConnectLocation(location: Location2) = setLocation(location)
    suspend fun setAutoConnectEnabled(enabled: Boolean) = setEnabled(enabled)
    suspend fun setConnectOnStartup(enabled: Boolean) = setMode(enabled)
}
