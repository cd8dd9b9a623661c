/*
 * Stores and exposes the counters, flags, timestamps and dialog states kept in a PreferenceStore,
 * each under its own string key held in PromptPreferences. Reads are flows: each nullable store
 * flow is wrapped in a small private Flow class that maps a missing value to a default (0, false
 * or an all-false map) or parses stored text into a map or a ScanPromptState. Writes are suspend
 * calls to putValue, with object states turned into JSON by toJson2 and read back with fromJson2.
 * The increment methods and initializeDialogStates take the current value with first() before
 * writing the new one.
 */
package app.ratingprompt

import app.json.fromJson2
import app.json.toJson2
import nps.RemoveNps
import app.nps.ScanPromptState
import app.preferences.PreferenceStore
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Maps each nullable count from the store to a non-null Int, reading an absent value as 0, so the
 * first incrementAppLaunches stores 1. SuccessConnectionsFlow below does the same for its own key.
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
 * Boolean counterpart of the count wrappers: a flag that was never written reads as false, and the
 * three wrappers that follow use the same rule.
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
 * Parses a stored string such as "0=true,2=false" into {0=true, 2=false}. Pairs are split on
 * commas and each pair on "="; the key goes through toInt and the value through toBoolean, which
 * gives true only for "true" in any letter case. With nothing stored it emits keys 0 through 4,
 * all false.
 */
private class ScreenShownMapFlow(private val flow: Flow<String?>) : Flow<Map<Int, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Map<Int, Boolean>>) {
        flow.collect { value ->
            val map = if (value != null) {
                // associate keeps the last pair for a repeated key, so "1=true,1=false" yields
                // {1=false}.
                value.split(",").associate {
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
 * Same parsing as ScreenShownMapFlow, applied to the continue-clicked key. For example "3=TRUE"
 * gives {3=true}, and an absent value gives the five false entries for keys 0 to 4.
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
 * Emits null while nothing is stored; otherwise decodes the JSON written by setBatteryDialog back
 * into a ScanPromptState.
 */
private class BatteryDialogFlow(private val flow: Flow<String?>) : Flow<ScanPromptState?> {
    override suspend fun collect(collector: FlowCollector<ScanPromptState?>) {
        flow.collect { value ->
            val state = value?.let { it.fromJson2(ScanPromptState::class.java) as ScanPromptState? }
            collector.emit(state)
        }
    }
}

/**
 * Decodes the antivirus state from its own key, so its timestamp, count and dismissed flag stay
 * apart from the battery dialog's.
 */
private class AntivirusDialogFlow(private val flow: Flow<String?>) : Flow<ScanPromptState?> {
    override suspend fun collect(collector: FlowCollector<ScanPromptState?>) {
        flow.collect { value ->
            val state = value?.let { it.fromJson2(ScanPromptState::class.java) as ScanPromptState? }
            collector.emit(state)
        }
    }
}
/**
 * Implements RateUsRepository over one PreferenceStore. Each observe call builds a new wrapper
 * around a new store flow instead of reusing one.
 */
class PromptPreferences(private val preferences: PreferenceStore) : RateUsRepository {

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
        return ContinueClickedMapFlow(preferences.getString(continueClickedMapKey))
    }

    override fun observeIntroScreenShown(): Flow<Boolean> {
        return IntroScreenShownFlow(preferences.getBoolean(introScreenShownKey))
    }

    override fun observeScreenShownMap(): Flow<Map<Int, Boolean>> {
        return ScreenShownMapFlow(preferences.getString(screenShownMapKey))
    }

    override fun observeSuccessConnections(): Flow<Int> {
        return SuccessConnectionsFlow(preferences.getInt(successConnectionsKey))
    }

    override fun observeAppLaunches(): Flow<Int> {
        return LaunchCountFlow(preferences.getInt(appLaunchesKey))
    }

    override fun observeRateUsLaunched(): Flow<Boolean> {
        return RateUsLaunchedFlow(preferences.getBoolean(rateUsLaunchedKey))
    }

    override fun observeSignUpDialogShown(): Flow<Boolean> {
        return SignUpDialogShownFlow(preferences.getBoolean(signUpDialogShownKey))
    }

    override fun observeSignUpFullscreenShown(): Flow<Boolean> {
        return SignUpFullscreenShownFlow(preferences.getBoolean(signUpFullscreenShownKey))
    }

    /**
     * Returned without a wrapper, so a missing time comes through as null instead of a default.
     */
    override fun observeSignUpDialogShownTime(): Flow<Long?> {
        return preferences.getLong(signUpDialogShownTimeKey)
    }

    override suspend fun setFirstLaunchTime(value: Long) {
        preferences.putValue(firstLaunchTimeKey, value)
    }

    override suspend fun setSignUpDialogShown() {
        preferences.putValue(signUpDialogShownKey, true)
    }

    override suspend fun setSignUpFullscreenShown() {
        preferences.putValue(signUpFullscreenShownKey, true)
    }

    override suspend fun setSignUpDialogShownTime(value: Long) {
        preferences.putValue(signUpDialogShownTimeKey, value)
    }

    override suspend fun setIntroScreenShown() {
        preferences.putValue(introScreenShownKey, true)
    }

    override suspend fun initializeDialogStates() {
        // coroutineScope suspends until both launched blocks finish, so both states are written by
        // the time this returns. The two blocks run concurrently but read and write different
        // keys.
        coroutineScope {
            launch { // Инициализация battery dialog
                // first() takes one current value and stops collecting; it is null when no state
                // has been stored yet.
                val currentState = observeBatteryDialog().first()
                // An existing state keeps its timestamp and count. Only isDismissed is
                // cleared, so running this again does not reset the timing.
                if (currentState != null) {
                    setBatteryDialog(
                        currentState.copy(
                            isDismissed = false,
                        )
                    )
                } else {
                    // A first run stamps the current time as timestamp, so timing for this
                    // dialog counts from initialization.
                    setBatteryDialog(
                        ScanPromptState(
                            timestamp = System.currentTimeMillis(),
                            count = 1,
                            isDismissed = false
                        )
                    )
                }
            }
            launch { // Инициализация antivirus dialog
                // Same rule as the battery dialog: an existing antivirus state only has
                // isDismissed cleared, while a first run stamps the current time with count 1.
                val currentState = observeAntivirusDialog().first()
                if (currentState != null) {
                    setAntivirusDialog(
                        currentState.copy(
                            isDismissed = false
                        )
                    )
                } else {
                    setAntivirusDialog(
                        ScanPromptState(
                            timestamp = System.currentTimeMillis(),
                            count = 1,
                            isDismissed = false
                        )
                    )
                }
            }
        }
    }

    override fun observeBatteryDialog(): Flow<ScanPromptState?> {
        return BatteryDialogFlow(preferences.getString(batteryDialogKey))
    }
    /**
     * Stores the state as JSON text under batteryDialogKey, which is the form observeBatteryDialog
     * decodes.
     */
    override suspend fun setBatteryDialog(state: ScanPromptState) {
        preferences.putValue(batteryDialogKey, state.toJson2())
    }
    /**
     * Delegates to the store's clear; any key then left without a value reads through the wrappers
     * as its default.
     */
    override suspend fun clear() {
        preferences.clear()
    }
    override suspend fun incrementSuccessConnections() {
        // Read then write: the count is read once through the wrapper (0 if absent) and stored
        // plus one, so 4 becomes 5 and an unset count becomes 1.
        val current = observeSuccessConnections().first()
        preferences.putValue(successConnectionsKey, current + 1)
    }

    override suspend fun incrementAppLaunches() {
        // Same read-then-write as incrementSuccessConnections, applied to the launch count.
        val current = observeAppLaunches().first()
        preferences.putValue(appLaunchesKey, current + 1)
    }
    override suspend fun setRateUsLaunched() {
        preferences.putValue(rateUsLaunchedKey, true)
    }
    override suspend fun setDismissedTime(value: Long) {
        preferences.putValue(dismissedTimeKey, value)
    }
    /**
     * Only ever writes true; within this class the flag goes back to unset only through clear.
     */
    override suspend fun setSuccessRated() {
        preferences.putValue(isSuccessRatedKey, true)
    }
    override fun observeAntivirusDialog(): Flow<ScanPromptState?> {
        return AntivirusDialogFlow(preferences.getString(batteryDialogAntivirusKey))
    }
    override suspend fun setAntivirusDialog(state: ScanPromptState) {
        preferences.putValue(batteryDialogAntivirusKey, state.toJson2())
    }
    /**
     * Like the sign-up time, this timestamp has no default and reads null until
     * setNpsShownTimestamp writes one.
     */
    override fun observeNpsShownTimestamp(): Flow<Long?> {
        return preferences.getLong(npsShownTimestampKey)
    }
    override suspend fun setNpsShownTimestamp(timestamp: Long) {
        preferences.putValue(npsShownTimestampKey, timestamp)
    }

    /**
     * Turns the RemoveNps value into JSON with toJson2 and stores it under its own key.
     */
    override suspend fun setNpsRemoveNotification(state: RemoveNps) {
        preferences.putValue(npsRemoveNotificationKey, state.toJson2())
    }


}
