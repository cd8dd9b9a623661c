/*
 * Declares how each auto-connect setting is read and written: a Flow to observe it, paired by name
 * with a suspend setter.
 */
package app.vpn.autoconnect

import app.location2.CategoryTab
import app.location2.Location2
import kotlinx.coroutines.flow.Flow

/** The auto-connect settings as they are stored (AutoConnectRepository); AutoConnectGateway hands them on. */
interface AutoConnectStore {
    fun enabledFlow(): Flow<Boolean>
    suspend fun setEnabled(enabled: Boolean)
    fun modeFlow(): Flow<Boolean>
    suspend fun setMode(mode: Boolean)
    /**
     * The tab and the location are nullable, so their setters accept null, unlike the Boolean
     * settings.
     */
    fun locationTabFlow(): Flow<CategoryTab?>
    suspend fun setLocationTab(value: CategoryTab?)
    fun locationFlow(): Flow<Location2?>
    suspend fun setLocation(value: Location2?)
    fun hasStartedFlow(): Flow<Boolean>
    suspend fun setHasStarted(hasStarted: Boolean)
    fun afterRebootFlow(): Flow<Boolean>
    suspend fun setAfterReboot(afterReboot: Boolean)
}
