/*
 * Backs the antivirus screens. It turns the gateway's streams into state flows that start at
 * construction, which the UI reads through getters, and it keeps a few Compose selection flags.
 * Toggles and settings go to the gateway in viewModelScope coroutines, and analytics events are
 * logged along the way. Inner Flow and FlowCollector pairs map each upstream item: scan state to a
 * Boolean, subscription to a shield state, language to a Locale. showAntivirusPrompt uses a stored
 * prompt state to decide whether to show the battery optimization dialog, and init logs a screen
 * event and saves a destination as soon as the view model is built.
 */
package antivirus

import kotlinx.coroutines.Dispatchers
import analytics.AnalyticsProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.device2.DeviceUtils
import app.dialog.DialogState
import app.dialog.DialogType
import app.analytics.events.BatteryOptimizationAnalytics
import antivirus.AntivirusGateway
import shield.interactor.GetShieldSubscriptionStateInteractor
import java.util.Locale
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.language.Language
import app.language.LanguageGateway
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first as x
import antivirus.AntivirusDestination
import app.nps.ScanPromptState
import app.ratingprompt.RateUsRepository as LocationRepository
import com.ralvidor.connect.R
import app.result2.Success as ActionResult
import app.scan.LastScanResult
import app.scan.ScanState
import app.scan.ScanStatus
import app.scan.ScheduledScanSettings
import shield.ShieldSubscriptionGateway
import shieldstate.LoadingShieldState
import subscription.SubscriptionV3
import coroutine.request.RequestHandler
import logger.AnalyticsLogger

/**
 * ViewModel for the Antivirus feature.
 * Manages antivirus data and state.
 */
class AntivirusViewModel(
	private val languageGateway: LanguageGateway,
	private val antivirusGateway: AntivirusGateway,
	shieldSubscriptionGateway: ShieldSubscriptionGateway,
	private val getShieldSubscriptionStateInteractor: GetShieldSubscriptionStateInteractor,
	private val rateUsGateway: LocationRepository,
) : BaseViewModel() {

	/**
	 * Collection starts at construction (Eagerly) and the value stays null until the first scan
	 * state is mapped. After that it is true only when ScanningStateCollector sees a scanning
	 * state while the debug panel flag is on.
	 */
	private val scanningState = ScanningStateFlow(antivirusGateway.observeScanState())
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = null)
	
	/**
	 * flowOn moves only the upstream gateway work to the IO dispatcher; stateIn still collects in
	 * viewModelScope. The value is null until the first threat list arrives.
	 */
	private val threatsFlow = antivirusGateway
		.observeScannedFiles()
		.flowOn(Dispatchers.IO)
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = null)
	
	/**
	 * The value reads true before the gateway emits anything, so readers see true until the first
	 * real progress value.
	 */
	private val scanProgress = antivirusGateway
		.observeScanProgress()
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = true)
		
	/**
	 * Like scanProgress, this starts as true, not null, until the gateway emits.
	 */
	private val storageScanFlow = antivirusGateway
		.observeStorageScan()
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = true)
	
	/**
	 * Each subscription value is mapped through the interactor by
	 * ShieldSubscriptionStateCollector. The value is null before the first mapping and also
	 * whenever a mapping yields no shield state.
	 */
	private val shieldSubscriptionState = ShieldSubscriptionStateFlow(
		subscriptionSource = shieldSubscriptionGateway.observeShieldSubscription(),
	)
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = null)
	
	/**
	 * setShowScanResult reads this snapshot, so a call made before the first emission writes
	 * nothing.
	 */
	private val scanResultFlow = antivirusGateway.observeLastScanResult()
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = null)
	
	/**
	 * setScheduledScanEnabled copies from this snapshot, so a toggle made while it is still null
	 * is dropped.
	 */
	private val scanSettingsFlow = antivirusGateway.observeScheduledScanSettings()
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = null)
	
	/**
	 * Real-time status reads false until the gateway emits.
	 */
	private val realtimeStatusFlow = antivirusGateway.observeRealtimeStatus()
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = false)
	
	private val scanHistoryFlow = antivirusGateway.observeScanHistory()
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = null)

	/**
	 * Written by setStorageScanSelected and by the dialog's "turn off" action, which always sets
	 * this flag and belmeTixSelected to opposite values.
	 */
	private val storageScanSelected = mutableStateOf(false)
	private val belmeTixSelected = mutableStateOf(false)

	/**
	 * Local UI state only; nothing here forwards it to the gateway.
	 */
	private val scanEnabled = mutableStateOf(false)

	/**
	 * Second dialog, shown after "turn off" on the one manufacturer checked in
	 * showAntivirusPrompt. Dismissing it logs a close and resets the dialog. The positive action
	 * logs an event and opens the instructions URL from string resources, then resets.
	 */
	private fun showBatteryOptimizationDialog(context: Context) {
		val batteryOptimizationUrl = context.getString(R.string.battery_optimization_url)
		val returnAction = {
			BatteryOptimizationAnalytics.trackClosed()
			resetDialog()
		}
		val onPositiveAction = {
			BatteryOptimizationAnalytics.trackStillEnabledInstructionShown()
			context.openUrl(url = batteryOptimizationUrl)
			resetDialog()
		}
		
		// The shown event is logged before showDialog, so it fires even if the dialog is then
		// replaced.
		BatteryOptimizationAnalytics.trackStillEnabledPopupShown()
		showDialog(
			DialogState(
				show = true,
				message = context.getString(R.string.still_enable_background_battery_optimization_error),
				dialogType = DialogType.TURN_OFF_BATTERY_OPTIMIZATION_STILL_ON,
				onDismissAction = returnAction,
				onPositiveAction = onPositiveAction,
			),
		)
	}

	/**
	 * Sends an ACTION_VIEW intent for the parsed URL through the given Context and lets the system
	 * choose a handler.
	 */
	private fun Context.openUrl(url: String) {
		val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
		startActivity(intent)
	}

	fun logThreatsScreenShown() {
		themeRepository.analytics()
			.logEvent(
				event = "Antivirus Threats detected screen shown",
				targetProviders = arrayOf(AnalyticsProvider.AMPLITUDE),
			)
	}

	/**
	 * One click logs two events, each to a different provider. The second event name is the same
	 * one logAwesomeButtonClicked sends.
	 */
	fun logIgnoreThreatsClicked() {
		themeRepository.analytics()
			.logEvent(
				event = "Antivirus Ignore detected threats button clicked",
				targetProviders = arrayOf(AnalyticsProvider.AMPLITUDE),
			)
		
		themeRepository.analytics()
			.logEvent(
				event = "scanning_result_popup_continue_clicked",
				targetProviders = arrayOf(AnalyticsProvider.KINESIS),
			)
	}

	fun logViewThreatsDetailsClicked() {
		themeRepository.analytics()
			.logEvent(
				event = "Antivirus View threats details button clicked",
				targetProviders = arrayOf(AnalyticsProvider.AMPLITUDE),
			)
		
		themeRepository.analytics()
			.logEvent(
				event = "scanning_result_popup_details_clicked",
				targetProviders = arrayOf(AnalyticsProvider.KINESIS),
			)
	}
	
	fun setScanEnabled(enabled: Boolean) {
		scanEnabled.value = enabled
	}
	
	/**
	 * Persists through the gateway. In contrast, setBelmeTixSelected only changes the local
	 * Compose flag.
	 */
	fun setBelmeTixEnabled(enabled: Boolean) {
		viewModelScope.launch {
			antivirusGateway.setBelmeTixEnabled(enabled)
		}
	}
	
	/**
	 * Reads the current settings snapshot without waiting. If it is still null, nothing is saved;
	 * otherwise copy changes only enabled and keeps the other scheduled-scan fields.
	 */
	fun setScheduledScanEnabled(enabled: Boolean) {
		viewModelScope.launch {
			getScanSettingsFlow().value?.let { settings ->
				settings.copy(enabled = enabled).let { newSettings ->
					antivirusGateway.saveScheduledScanSettings(newSettings)
				}
			}
		}
	}
	
	/**
	 * Same gateway call that disableAutoScan makes with false.
	 */
	fun setAutoScanEnabled(enabled: Boolean) {
		viewModelScope.launch {
			antivirusGateway.setEnabled(enabled)
		}
	}
	
	fun logScheduledScanSetup() {
		themeRepository.analytics()
			.logEvent(
				event = "scan_daily_setuped",
				targetProviders = arrayOf(AnalyticsProvider.KINESIS),
			)
	}
	
	/**
	 * Saves the whole settings object as given, replacing every field, not just enabled.
	 */
	fun saveScheduledScanSettings(scheduledScanSettings: ScheduledScanSettings) {
		viewModelScope.launch {
			antivirusGateway.saveScheduledScanSettings(scheduledScanSettings)
		}
	}
	
	fun setStorageScanEnabled(enabled: Boolean) {
		viewModelScope.launch {
			antivirusGateway.setStorageScanEnabled(enabled)
		}
	}
	
	fun logScheduledScanSetupClicked() {
		themeRepository.analytics()
			.logEvent(
				event = "scan_daily_setup_clicked",
				targetProviders = arrayOf(AnalyticsProvider.KINESIS),
			)
	}
	
	fun clearScanHistory() {
		viewModelScope.launch {
			antivirusGateway.clearScanHistory()
		}
	}
	
	/**
	 * Local flag only; no gateway write.
	 */
	fun setBelmeTixSelected(selected: Boolean) {
		belmeTixSelected.value = selected
	}
	
	fun setStorageScanSelected(selected: Boolean) {
		storageScanSelected.value = selected
	}
	
	fun disableAutoScan() {
		viewModelScope.launch {
			 antivirusGateway.setEnabled(false)
		}
	}
	
	/** Set to turn every protection on (real-time protection and the scheduled scan) from the settings screen. */
	val enableAllProtectionRequest = MutableStateFlow(false)

	/**
	 * The value stays as set until a caller writes false. As with any StateFlow, writing the same
	 * value twice notifies collectors only once.
	 */
	fun setEnableAllProtectionRequest(value: Boolean) {
		enableAllProtectionRequest.value = value
	}

	/** The last scan's result, once its dialog showed ([show] false), is kept without showing it again. */
	fun setShowScanResult(show: Boolean) {
		// Writes the current last result back through the gateway with isFullDeviceScan replaced
		// by show. It does nothing while scanResultFlow is still null.
		viewModelScope.launch {
			scanResultFlow.value?.let { antivirusGateway.saveLastScanResult(it.copy(isFullDeviceScan = show)) }
		}
	}

	/** Drops the threats whose app or file is gone. */
	fun refreshState() {
		// Returns right away; the removal runs in a viewModelScope coroutine.
		viewModelScope.launch { antivirusGateway.removeMissingFiles() }
	}

	fun getScanEnabled(): State<Boolean> = scanEnabled
	/**
	 * Each call builds and eagerly starts a new StateFlow in viewModelScope. It holds Locale.ROOT
	 * until the first language is mapped.
	 */
	fun getLocaleFlow() = LocaleFlow(languageGateway.observeLanguage())
			.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = Locale.ROOT)
	/**
	 * Each of these getters returns the same stored instance on every call; only getLocaleFlow
	 * builds a new one.
	 */
	fun getScanHistoryFlow() = scanHistoryFlow
	fun getScanSettingsFlow() = scanSettingsFlow
	fun getScanResultFlow() = scanResultFlow
	fun getScanProgressFlow() = scanProgress
	fun getBelmeTixSelected(): State<Boolean> = belmeTixSelected
	fun getStorageScanSelected(): State<Boolean> = storageScanSelected
	fun getThreatsFlow() = threatsFlow
	fun getShieldSubscriptionState() = shieldSubscriptionState
	fun getStorageScanFlow() = storageScanFlow
	fun getRealtimeStatusFlow() = realtimeStatusFlow
	fun getScanningState() = scanningState

	/**
	 * Suspends until the decision is made and returns true only when the dialog was shown. The
	 * button actions run later, when the user taps them.
	 */
	suspend fun showAntivirusPrompt(
		context: Context,
		deviceUtils: DeviceUtils,
		mode: String
	): Boolean {
		// The work runs as a child of viewModelScope, so it is cancelled with the view model even
		// while the caller awaits it.
		val isPromptRequired = viewModelScope.async {
			// first() takes a single snapshot of the stored prompt state; it is null when none has
			// been saved yet.
			val antivirusScanPrompt = rateUsGateway.observeAntivirusDialog().x()
			// Skipped when the stored state is flagged, the count exceeds 1 or fewer than 7 days have passed
			val isAppRated = antivirusScanPrompt?.isDismissed == true
			// With a stored count of 2 the prompt is blocked; with count 1 or no stored state it
			// still passes this check.
			val isFreeVpnUsed = (antivirusScanPrompt?.count ?: 0) > 1
			// Whole days since the stored timestamp. With no stored state this defaults to 7, so a
			// first-time prompt passes the age check. For example, 3 days ago gives 3 and the
			// prompt is blocked; 10 days gives 10 and it is allowed.
			val isLowTimeFromScan = antivirusScanPrompt?.let {
					(System.currentTimeMillis() - it.timestamp)
						.milliseconds
						.inWholeDays
					}
					?: 7L
			val isAntivirusPromptPossible = !isAppRated && !isFreeVpnUsed && isLowTimeFromScan >= 7L
			// Declared var because the lambdas below capture the variable, not its value. The
			// timestamp refresh in the shown branch is therefore what returnAction and
			// close_forever save.
			var promptState = antivirusScanPrompt ?: ScanPromptState(
				timestamp = System.currentTimeMillis(),
				count = 0,
				isDismissed = false,
			)
			// Shared by dismiss, "close" and "turn off". It persists count + 1 with the refreshed
			// timestamp. Example: a first prompt saves count 1. Seven or more days later it can
			// show again and saves count 2, after which the count check blocks it for good.
			val returnAction: () -> Unit = {
				resetDialog()
				viewModelScope.launch {
					rateUsGateway.setAntivirusDialog(
						promptState.copy(count = promptState.count + 1)
					)
				}
			}

			// Keys are matched against the action names the dialog dispatches; any other key has
			// no handler here.
			val actionsMap = mapOf<String, () -> Unit>(
				"close" to {
					BatteryOptimizationAnalytics.trackClosed()
					returnAction()
				},
				"turn off" to {
					BatteryOptimizationAnalytics.trackTurnOffClicked()
					// Only this exact mode string selects real-time protection; every other mode
					// selects storage scan.
					if (mode == "realtime protection") {
						setBelmeTixSelected(true)
						setStorageScanSelected(false)
					} else {
						setStorageScanSelected(true)
						setBelmeTixSelected(false)
					}
					// The first dialog is reset and the count saved before the follow-up dialog or
					// settings screen opens.
					returnAction()
					// Only this manufacturer gets the in-app instructions dialog; every other
					// device goes straight to battery settings through DeviceUtils.
					if (Build.MANUFACTURER == "OnePlus") {
						showBatteryOptimizationDialog(context = context)
					} else {
						deviceUtils.openBatterySettings(context = context)
					}
				},
				"close_forever" to {
					// Saves isDismissed = true and leaves count unchanged, so the isDismissed
					// check blocks every later prompt. The dialog is reset only after the save
					// call returns.
					BatteryOptimizationAnalytics.trackDontShowAgainClicked()

					viewModelScope.launch {
						rateUsGateway.setAntivirusDialog(promptState.copy(isDismissed = true))
						resetDialog()
					}
				},
			)

			// Only in this branch is the timestamp refreshed and the dialog shown; otherwise
			// nothing is stored.
			if (isAntivirusPromptPossible) {
				promptState = promptState.copy(timestamp = System.currentTimeMillis())

				BatteryOptimizationAnalytics.trackShown(placement = mode)
				showDialog(
					DialogState(
						show = true,
						dialogType = DialogType.TURN_OFF_BATTERY_OPTIMIZATION_NEW_ANTIVIRUS,
						onDismissAction = returnAction,
						actionsMap = actionsMap,
					),
				)
			}
			isAntivirusPromptPossible
		}
		return isPromptRequired.await()
	}
	
	/**
	 * Both writes run in one coroutine in order: the DISABLE state is saved before the current
	 * scan data is cleared.
	 */
	fun disableBelmeTix() {
		viewModelScope.launch {
			antivirusGateway.saveScanState(ScanState.DISABLE)
			antivirusGateway.saveCurrentScanData(null)
		}
	}
	
	// Analytics events
	fun logAllowBackgroundClicked() {
		// The initial screen is sent as a property so the same event name can be split by screen.
		themeRepository.analytics().logEventWithParams(
			event = "always_run_in_background_popup_allow_clicked",
			props = mapOf("event_properties__initial_screen" to "antivirus_screen"),
			targetProviders = arrayOf(AnalyticsProvider.KINESIS),
		)
	}
	
	fun logDenyBackgroundClicked() {
		themeRepository.analytics().logEventWithParams(
			event = "always_run_in_background_popup_deny_clicked",
			props = mapOf("event_properties__initial_screen" to "antivirus_screen"),
			targetProviders = arrayOf(AnalyticsProvider.KINESIS),
		)
	}
	
	fun logFileAccessCancelClicked() {
		themeRepository.analytics()
			.logEvent(
				event = "Antivirus Allow file access Cancel button clicked",
				targetProviders = arrayOf(AnalyticsProvider.AMPLITUDE),
			)
		// The same click is logged again for the second provider, this time with screen
		// properties.
		themeRepository.analytics().logEventWithParams(
			event = "access_to_files_popup_close_clicked",
			props = mapOf("event_properties__initial_screen" to "antivirus_screen"),
			targetProviders = arrayOf(AnalyticsProvider.KINESIS),
		)
	}
	
	fun logFileAccessSettingsClicked() {
		themeRepository.analytics()
			.logEvent(
				event = "Antivirus Allow file access Open settings button clicked",
				targetProviders = arrayOf(AnalyticsProvider.AMPLITUDE),
			)
		themeRepository.analytics().logEventWithParams(
			event = "access_to_files_popup_to_settings_clicked",
			props = mapOf("event_properties__initial_screen" to "antivirus_screen"),
			targetProviders = arrayOf(AnalyticsProvider.KINESIS),
		)
	}
	
	fun logFileAccessScreenShown() {
		themeRepository.analytics()
			.logEventWithParam(
				event = "Antivirus Allow file access screen shown",
				key = "placement",
				value = "storage_scan",
				targetProviders = arrayOf(AnalyticsProvider.AMPLITUDE),
			)
		// Same screen event for the other provider, with the initial screen property.
		themeRepository.analytics().logEventWithParams(
			event = "access_to_files_popup_shown",
			props = mapOf("event_properties__initial_screen" to "antivirus_screen"),
			targetProviders = arrayOf(AnalyticsProvider.KINESIS),
		)
	}
	
	fun logFileAccessGranted() {
		themeRepository.analytics()
			.logEvent(
				event = "Antivirus Allow file access Granted",
				targetProviders = arrayOf(AnalyticsProvider.AMPLITUDE),
			)
		themeRepository.analytics()
			.logEvent(
				event = "access_to_files_allowed",
				targetProviders = arrayOf(AnalyticsProvider.KINESIS),
			)
	}
	
	fun logBelmeTixModeChanged(value: String) {
		themeRepository.analytics()
			.logEventWithParam(
				event = "Antivirus Real-time protection",
				key = "mode",
				value = value,
				targetProviders = arrayOf(AnalyticsProvider.AMPLITUDE),
			)
		// The mode value is passed through unchanged as the on/off property.
		themeRepository.analytics().logEventWithParams(
			event = "real_time_protect_clicked",
			props = mapOf("event_properties__feature_on_off" to value),
			targetProviders = arrayOf(AnalyticsProvider.KINESIS),
		)
	}
	
	fun logScheduledScanPrefsClicked() {
		themeRepository.analytics()
			.logEvent(
				event = "Antivirus Scheduled scan prefs clicked",
				targetProviders = arrayOf(AnalyticsProvider.AMPLITUDE),
			)
	}
	
	fun logScheduledScanModeChanged(value: String) {
		themeRepository.analytics().logEventWithParam(
			event = "Antivirus Scheduled scan",
			key = "mode",
			value = value,
			targetProviders = arrayOf(AnalyticsProvider.AMPLITUDE),
		)
	}
	
	fun logScheduledScanToggled(enabled: Boolean) {
		// Maps the Boolean to the "on"/"off" labels the other on/off properties use.
		val value = if (enabled) "on" else "off"
		themeRepository.analytics().logEventWithParams(
			event = "scheduled_scan_clicked",
			props = mapOf("event_properties__feature_on_off" to value),
			targetProviders = arrayOf(AnalyticsProvider.KINESIS),
		)
	}
	
	fun logStartScanClicked() {
		themeRepository.analytics().logEventWithParam(
			event = "Antivirus Start scan button clicked",
			key = "placement",
			value = "settings",
			targetProviders = arrayOf(AnalyticsProvider.AMPLITUDE),
		)
		themeRepository.analytics().logEvent(
			event = "antivirus_scan_clicked",
			targetProviders = arrayOf(AnalyticsProvider.KINESIS),
		)
	}
	
	fun logStorageScanModeChanged(value: String) {
		themeRepository.analytics().logEventWithParam(
			event = "Antivirus Storage scan",
			key = "mode",
			value = value,
			targetProviders = arrayOf(AnalyticsProvider.AMPLITUDE),
		)
		themeRepository.analytics().logEventWithParams(
			event = "storage_scan_clicked",
			props = mapOf("event_properties__feature_on_off" to value),
			targetProviders = arrayOf(AnalyticsProvider.KINESIS),
		)
	}
	
	fun logAwesomeButtonClicked() {
		themeRepository.analytics().logEvent(
			event = "Antivirus Awesome button clicked",
			targetProviders = arrayOf(AnalyticsProvider.AMPLITUDE),
		)
		themeRepository.analytics().logEvent(
			event = "scanning_result_popup_continue_clicked",
			targetProviders = arrayOf(AnalyticsProvider.KINESIS),
		)
	}
	
	fun logViewDetailsClicked() {
		themeRepository.analytics().logEvent(
			event = "Antivirus View details button clicked",
			targetProviders = arrayOf(AnalyticsProvider.AMPLITUDE),
		)
		themeRepository.analytics().logEvent(
			event = "antivirus_view_details_clicked",
			targetProviders = arrayOf(AnalyticsProvider.KINESIS),
		)
	}
	
	fun logRealtimeDefaultMode() {
		themeRepository.analytics().logEventWithParam(
			event = "Antivirus Real-time protection",
			key = "mode",
			value = "default",
			targetProviders = arrayOf(AnalyticsProvider.AMPLITUDE),
		)
	}
	
	fun logStorageScanDefaultMode() {
		themeRepository.analytics().logEventWithParam(
			event = "Antivirus Storage scan",
			key = "mode",
			value = "default",
			targetProviders = arrayOf(AnalyticsProvider.AMPLITUDE),
		)
	}
	
	fun logScanResult(scanResult: LastScanResult, threatsDetected: Int) {
		// Four statuses collapse into two labels. Because this when is an expression over the
		// enum, adding a ScanStatus value stops compilation until it is handled here.
		val status = when (scanResult.status) {
			ScanStatus.COMPLETED,
			ScanStatus.COMPLETED_WITH_THREATS -> "completed"
			ScanStatus.NOT_COMPLETED,
			ScanStatus.NOT_COMPLETED_WITH_THREATS -> "aborted"
		}
		
		// Divides scanFinishedTime by 60,000 as a Float; for example 90000 becomes 1.5, and that
		// number is sent as the scan time.
		val scanTimeManual = scanResult.scanFinishedTime / 60000f
		
		themeRepository.analytics().logEventWithParams(
			event = "scanning_result_popup_shown",
			props = mapOf(
				"event_properties__scan_status" to status,
				"event_properties__scan_time" to scanTimeManual,
				"event_properties__scanned_files" to scanResult.scannedFilesCount,
				"event_properties__scanned_apks" to scanResult.scannedApksCount,
				"event_properties__scanned_percent" to scanResult.scanProgress,
				"event_properties__threats_detected" to threatsDetected,
			),
			targetProviders = arrayOf(AnalyticsProvider.KINESIS),
		)
	}
	
	/**
	 * Called from init and callable again. Each call logs the screen-shown event and saves the
	 * scan settings destination.
	 */
	fun loadScanSettings() {
		themeRepository.analytics().logEvent(
			event = "antivirus_screen_shown",
			targetProviders = arrayOf(AnalyticsProvider.KINESIS),
		)
		viewModelScope.launch {
			antivirusGateway.saveAntivirusDestination(AntivirusDestination.ANTIVIRUS_SCAN_SETTINGS)
		}
	}

	/**
	 * Kotlin runs property initializers and init blocks in declaration order, so every flow above
	 * is already collecting when this runs.
	 */
	init {
		loadScanSettings()
	}
	
	/**
	 * Cold wrapper: each collect passes the upstream scan states through ScanningStateCollector.
	 */
	private inner class ScanningStateFlow(
		private val upstream: Flow<ScanState?>
	) : Flow<Boolean> {
		override suspend fun collect(collector: FlowCollector<Boolean>) {
			upstream.collect(ScanningStateCollector(collector))
		}
	}
	
	private inner class ScanningStateCollector(
		private val collector: FlowCollector<Boolean>
	) : FlowCollector<ScanState?> {
		/**
		 * SCANNING or INIT_SCAN with the debug flag on gives true; the same states with the flag
		 * off give false, and so do null and every other state. The flag is read again on each
		 * emission.
		 */
		override suspend fun emit(value: ScanState?) {
			val isScanningState = value == ScanState.INIT_SCAN || value == ScanState.SCANNING
			val emittedValue = isScanningState && antivirusGateway.isDebugPanelEnabled()
			collector.emit(emittedValue)
		}
	}
	
	private inner class ShieldSubscriptionStateFlow(
		private val subscriptionSource: Flow<SubscriptionV3?>,
	) : Flow<LoadingShieldState?> {
		override suspend fun collect(collector: FlowCollector<LoadingShieldState?>) {
			subscriptionSource.collect(ShieldSubscriptionStateCollector(collector))
		}
	}
	
	private inner class ShieldSubscriptionStateCollector(
		private val collector: FlowCollector<LoadingShieldState?>,
	) : FlowCollector<SubscriptionV3?> {
		/**
		 * Runs the interactor once per subscription value and waits for it. A result that is not
		 * ActionResult, or that has null data, emits null. Data of any other type than
		 * ShieldResult throws ClassCastException at the hard cast.
		 */
		override suspend fun emit(value: SubscriptionV3?) {
			val mappedValue = RequestHandler.executeAsync(
				getShieldSubscriptionStateInteractor,
				GetShieldSubscriptionStateInteractor.ShieldAction(value),
			)
				.await()
				?.let { it as? ActionResult<*> }
				?.data
				?.let { it as GetShieldSubscriptionStateInteractor.ShieldResult }
				?.state

			collector.emit(mappedValue)
		}
	}

	private inner class LocaleFlow(
		private val upstream: Flow<Language>
	) : Flow<Locale> {

		override suspend fun collect(collector: FlowCollector<Locale>) {
			upstream.collect(LocaleFlowCollector(collector))
		}
	}
		
	private inner class LocaleFlowCollector(
		private val collector: FlowCollector<Locale>
	) : FlowCollector<Language> {
		/**
		 * Each Language becomes Locale(countryCode), with only that single constructor argument
		 * and no region or variant.
		 */
		override suspend fun emit(value: Language) {
			val localeCode = value.countryCode
			val localeToEmit = Locale(localeCode)
			collector.emit(localeToEmit)
		}
	}
}

// The analytics calls above name the logger's parameters as another build did.
private fun AnalyticsLogger.logEvent(event: String, targetProviders: Array<AnalyticsProvider>) = logEvent(event, targetProviders)

/**
 * Maps the key/value names used above onto logEventWithProperty, passing the arguments in the same
 * order.
 */
private fun AnalyticsLogger.logEventWithParam(event: String, key: String, value: String, targetProviders: Array<AnalyticsProvider>) =
	logEventWithProperty(event, key, value, targetProviders)

/**
 * The props map takes Any values, which lets logScanResult send Float and Int properties alongside
 * strings.
 */
private fun AnalyticsLogger.logEventWithParams(event: String, props: Map<String, Any>, targetProviders: Array<AnalyticsProvider>) =
	logEventWithValues(event, props, targetProviders)
