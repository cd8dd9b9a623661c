package app.ratingprompt

import app.json.fromJson2
import app.json.toJson2
import app.nps.RemoveNpsState
import app.nps.ScanPromptState
import app.preferences.PreferenceStore
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Turns an absent stored count into 0, so readers and incrementers never see null.
 */
private class LaunchCountFlow(private val flow: Flow<Int?>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect { value -> collector.emit(value ?: 0) }
    }
}
private class SuccessConnectionsFlow(private val flow: Flow<Int?>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect { value -> collector.emit(value ?: 0) }
    }
}
/**
 * Turns an absent flag into false, so a flag that was never set reads as not yet done.
 */
private class RateUsLaunchedFlow(private val flow: Flow<Boolean?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect { value -> collector.emit(value ?: false) }
    }
}
private class IntroScreenShownFlow(private val flow: Flow<Boolean?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect { value -> collector.emit(value ?: false) }
    }
}
private class SignUpDialogShownFlow(private val flow: Flow<Boolean?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect { value -> collector.emit(value ?: false) }
    }
}
private class SignUpFullscreenShownFlow(private val flow: Flow<Boolean?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect { value -> collector.emit(value ?: false) }
    }
}
/**
 * Parses the stored form "key=value,key=value" into a map. With nothing stored, keys 0 through 4
 * read as false.
 */
private class ScreenShownMapFlow(private val flow: Flow<String?>) : Flow<Map<Int, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Map<Int, Boolean>>) {
        flow.collect { value ->
            val map = if (value != null) {
                // A repeated key keeps its last value. An empty stored string still yields one
                // entry, which then fails to parse.
                value.split(",").associate {
                    // An entry without "=" throws here, and a non-numeric key throws in toInt,
                    // ending collection. Only "true", in any letter case, reads as true.
                    val (key, shown) = it.split("=")
                    key.toInt() to shown.toBoolean()
                }
            } else {
                (0..4).associateWith { false }
            }
            collector.emit(map)
        }
    }
}
/**
 * Same stored format and defaults as ScreenShownMapFlow, kept under its own key.
 */
private class ContinueClickedMapFlow(private val flow: Flow<String?>) : Flow<Map<Int, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Map<Int, Boolean>>) {
        flow.collect { value ->
            val map = if (value != null) {
                value.split(",").associate {
                    val (key, clicked) = it.split("=")
                    key.toInt() to clicked.toBoolean()
                }
            } else {
                (0..4).associateWith { false }
            }
            collector.emit(map)
        }
    }
}
/**
 * Emits null when nothing is stored, so callers can tell a missing state apart from a disabled
 * one. initializeDialogStates relies on this.
 */
private class BatteryDialogFlow(private val flow: Flow<String?>) : Flow<ScanPromptState?> {
    override suspend fun collect(collector: FlowCollector<ScanPromptState?>) {
        flow.collect { value ->
            val state = value?.let { fromJson2(it, ScanPromptState::class.java) }
            collector.emit(state)
        }
    }
}

/**
 * Reads the antivirus state from its own key, separate from the battery dialog state, though both
 * use ScanPromptState.
 */
private class AntivirusDialogFlow(private val flow: Flow<String?>) : Flow<ScanPromptState?> {
    override suspend fun collect(collector: FlowCollector<ScanPromptState?>) {
        flow.collect { value ->
            val state = value?.let { fromJson2(it, ScanPromptState::class.java) }
            collector.emit(state)
        }
    }
}
class PromptPreferences(private val preferences: PreferenceStore) : RateUsRepository {

    /**
     * These strings are the stored key names. Renaming one makes the data saved under the old name
     * unreachable, so the spaces and mixed styles must stay as written.
     */
    private val dismissedTimeKey = "field_dismissed_time"
    private val firstLaunchTimeKey = "field_first_launch_time"
    private val appLaunchesKey = "field_app_launches"
    private val successConnectionsKey = "field_success_connections"
    private val rateUsLaunchedKey = "field_rate_us_launched"
    private val introScreenShownKey = "field_intro_screen_shown"
    private val signUpDialogShownKey = "sign up dialog shown"
    private val signUpFullscreenShownKey = "sign up fullscreen shown"
    private val signUpDialogShownTimeKey = "sign up dialog shown time"
    private val screenShownMapKey = "field_screen_shown_map"
    private val continueClickedMapKey = "field_continue_clicked_map"
    private val batteryDialogKey = "batteryDialog"
    private val npsShownTimestampKey = "nps shown timestamp"
    private val npsShownDateKey = "nps shown date"
    private val npsRemoveNotificationKey = "nps remove notification"
    private val npsCloseKey = "nps close"
    private val batteryDialogAntivirusKey = "batteryDialogAntivirus"

    private val isSuccessRatedKey = "field_is_success_rated"

    override fun observeContinueClickedMap(): Flow<Map<Int, Boolean>> {
        return ContinueClickedMapFlow(preferences.observeString(continueClickedMapKey))
    }

    override fun observeIntroScreenShown(): Flow<Boolean> {
        return IntroScreenShownFlow(preferences.observeBoolean(introScreenShownKey))
    }

    override fun observeScreenShownMap(): Flow<Map<Int, Boolean>> {
        return ScreenShownMapFlow(preferences.observeString(screenShownMapKey))
    }

    override fun observeSuccessConnections(): Flow<Int> {
        return SuccessConnectionsFlow(preferences.observeInt(successConnectionsKey))
    }

    override fun observeAppLaunches(): Flow<Int> {
        return LaunchCountFlow(preferences.observeInt(appLaunchesKey))
    }

    override fun observeRateUsLaunched(): Flow<Boolean> {
        return RateUsLaunchedFlow(preferences.observeBoolean(rateUsLaunchedKey))
    }

    override fun observeSignUpDialogShown(): Flow<Boolean> {
        return SignUpDialogShownFlow(preferences.observeBoolean(signUpDialogShownKey))
    }

    override fun observeSignUpFullscreenShown(): Flow<Boolean> {
        return SignUpFullscreenShownFlow(preferences.observeBoolean(signUpFullscreenShownKey))
    }

    /**
     * Unlike the flag flows, this passes null through when no time has been stored.
     */
    override fun observeSignUpDialogShownTime(): Flow<Long?> {
        return preferences.observeLong(signUpDialogShownTimeKey)
    }

    override suspend fun setFirstLaunchTime(value: Long) {
        preferences.put(firstLaunchTimeKey, value)
    }

    override suspend fun setSignUpDialogShown() {
        preferences.put(signUpDialogShownKey, true)
    }

    override suspend fun setSignUpFullscreenShown() {
        preferences.put(signUpFullscreenShownKey, true)
    }

    override suspend fun setSignUpDialogShownTime(value: Long) {
        preferences.put(signUpDialogShownTimeKey, value)
    }

    override suspend fun setIntroScreenShown() {
        preferences.put(introScreenShownKey, true)
    }

    /**
     * Both dialog states are set up in parallel. coroutineScope returns only after both writes
     * finish, and a failure in one cancels the other.
     */
    override suspend fun initializeDialogStates() {
        coroutineScope {
            launch { // Инициализация battery dialog
                val currentState = observeBatteryDialog().first()
                // An existing state keeps its lastShownMillis and lastAction. Only enabled is
                // forced to true, so running this again does not reset the timing.
                if (currentState != null) {
                    setBatteryDialog(
                        currentState.copy(
                            enabled = true,
                        )
                    )
                } else {
                    // A first run stamps the current time as lastShownMillis, so timing for this
                    // dialog counts from initialization.
                    setBatteryDialog(
                        ScanPromptState(
                            lastShownMillis = System.currentTimeMillis(),
                            lastAction = 1,
                            enabled = true
                        )
                    )
                }
            }
            launch { // Инициализация antivirus dialog
                val currentState = observeAntivirusDialog().first()
                if (currentState != null) {
                    setAntivirusDialog(
                        currentState.copy(
                            enabled = true
                        )
                    )
                } else {
                    setAntivirusDialog(
                        ScanPromptState(
                            lastShownMillis = System.currentTimeMillis(),
                            lastAction = 1,
                            enabled = true
                        )
                    )
                }
            }
        }
    }

    override fun observeBatteryDialog(): Flow<ScanPromptState?> {
        return BatteryDialogFlow(preferences.observeString(batteryDialogKey))
    }
    override suspend fun setBatteryDialog(state: ScanPromptState) {
        preferences.put(batteryDialogKey, toJson2(state))
    }
    override suspend fun clear() {
        preferences.clear()
    }
    /**
     * The read and the write are separate steps, so two overlapping calls can both read N and both
     * store N + 1. An absent value counts as 0, so the first call stores 1. Int.MAX_VALUE + 1
     * wraps to Int.MIN_VALUE.
     */
    override suspend fun incrementSuccessConnections() {
        val current = observeSuccessConnections().first()
        preferences.put(successConnectionsKey, current + 1)
    }

    /**
     * Same read-then-write steps and 0 default as incrementSuccessConnections.
     */
    override suspend fun incrementAppLaunches() {
        val current = observeAppLaunches().first()
        preferences.put(appLaunchesKey, current + 1)
    }
    override suspend fun setRateUsLaunched() {
        preferences.put(rateUsLaunchedKey, true)
    }
    override fun observeAntivirusDialog(): Flow<ScanPromptState?> {
        return AntivirusDialogFlow(preferences.observeString(batteryDialogAntivirusKey))
    }
    override suspend fun setAntivirusDialog(state: ScanPromptState) {
        preferences.put(batteryDialogAntivirusKey, toJson2(state))
    }
    override fun observeNpsShownTimestamp(): Flow<Long?> {
        return preferences.observeLong(npsShownTimestampKey)
    }
    override suspend fun setNpsShownTimestamp(timestamp: Long) {
        preferences.put(npsShownTimestampKey, timestamp)
    }

    override suspend fun setNpsRemoveNotification(state: RemoveNpsState) {
        preferences.put(npsRemoveNotificationKey, toJson2(state))
    }


}
