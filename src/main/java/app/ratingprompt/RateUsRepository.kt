package app.ratingprompt

import app.nps.ScanPromptState
import kotlinx.coroutines.flow.Flow
import nps.RemoveNps

/** The counters that decide when the app asks for a rating, and the other prompts' stored states. */
interface RateUsRepository {
    /** One more connect that succeeded. */
    suspend fun incrementSuccessConnections()

    fun observeSuccessConnections(): Flow<Int>

    /** How many times the app was launched. */
    fun observeAppLaunches(): Flow<Int>

    suspend fun incrementAppLaunches()

    /** When the app was first launched, in milliseconds. */
    suspend fun setFirstLaunchTime(value: Long)

    fun observeRateUsLaunched(): Flow<Boolean>
    suspend fun setRateUsLaunched()

    /** When the user last answered the rating prompt, in milliseconds. */
    suspend fun setDismissedTime(value: Long)

    /** The user rated the app. */
    suspend fun setSuccessRated()
    fun observeContinueClickedMap(): Flow<Map<Int, Boolean>>
    fun observeScreenShownMap(): Flow<Map<Int, Boolean>>
    fun observeIntroScreenShown(): Flow<Boolean>
    suspend fun setIntroScreenShown()
    fun observeSignUpDialogShown(): Flow<Boolean>
    suspend fun setSignUpDialogShown()
    fun observeSignUpFullscreenShown(): Flow<Boolean>
    suspend fun setSignUpFullscreenShown()
    fun observeSignUpDialogShownTime(): Flow<Long?>
    suspend fun setSignUpDialogShownTime(value: Long)
    suspend fun initializeDialogStates()
    fun observeBatteryDialog(): Flow<ScanPromptState?>
    suspend fun setBatteryDialog(state: ScanPromptState)
    fun observeAntivirusDialog(): Flow<ScanPromptState?>
    suspend fun setAntivirusDialog(state: ScanPromptState)
    fun observeNpsShownTimestamp(): Flow<Long?>
    suspend fun setNpsShownTimestamp(timestamp: Long)
    suspend fun setNpsRemoveNotification(state: RemoveNps)
    suspend fun clear()
}
