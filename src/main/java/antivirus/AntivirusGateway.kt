package antivirus

import app.scan.ScanState
import com.obvivik.api.model.ScannedFileData
import kotlinx.coroutines.flow.Flow

/** The antivirus state that the account, start, main screen and product parts read and reset. */
interface AntivirusGateway {
    /** Loads the antivirus state of the signed-in account. */
    suspend fun sync()

    /** Forgets the scan state, results and settings (sign-out). */
    suspend fun resetState()

    /** Whether the antivirus is off. */
    suspend fun disabled(): Boolean

    suspend fun disableAntivirus(state: ScanState)

    /** The threats that the last scans found. */
    fun scanResults(): Flow<List<ScannedFileData>>

    /** Starts a scan of the given paths, or of everything when null. */
    suspend fun startScan(paths: List<String>?)

    fun observeStatus(): Flow<ScanState>

    /** Whether the antivirus is switched on. */
    fun observeSettings(): Flow<Boolean>

    /** Sets the screen that the antivirus tab opens on. */
    suspend fun saveAntivirusDestination(antivirusDestination: AntivirusDestination)
}
