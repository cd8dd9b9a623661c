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
import config.AppConfig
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
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.language.Language
import app.language.LanguageGateway
import kotlinx.coroutines.flow.SharingStarted
import n50.x
import antivirus.AntivirusDestination
import app.nps.ScanPromptState
import app.ratingprompt.LocationRepository
import com.ralvidor.connect.R
import app.error.ActionResult
import app.scan.LastScanResult
import app.scan.ScanState
import app.scan.ScanStatus
import app.scan.ScheduledScanSettings
import shield.ShieldSubscriptionGateway
import shieldstate.LoadingShieldState
import subscription.SubscriptionV3
import coroutine.request.RequestHandler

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
	 * This flow and the ones below hold their initial value until the gateway's first emission.
	 * Most start as null, so readers must handle a not-yet-loaded state.
	 */
	private val scanningState = ScanningStateFlow(antivirusGateway.observeScanState())
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = null)
	
	private val threatsFlow = antivirusGateway
		.observeThreats()
		.flowOn(Dispatchers.IO)
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = null)
	
	/**
	 * This flow and storageScanFlow start as true, not null, before the gateway emits.
	 */
	private val scanProgress = antivirusGateway
		.observeScanProgress()
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = true)
		
	private val storageScanFlow = antivirusGateway
		.observeStorageScan()
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = true)
	
	private val shieldSubscriptionState = ShieldSubscriptionStateFlow(
		subscriptionSource = shieldSubscriptionGateway.observeSubscription(),
	)
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = null)
	
	private val scanResultFlow = antivirusGateway.observeScanResult()
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = null)
	
	private val scanSettingsFlow = antivirusGateway.observeScanSettings()
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = null)
	
	private val realtimeStatusFlow = antivirusGateway.observeRealtimeStatus()
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = null)
	
	private val scanHistoryFlow = antivirusGateway.observeScanHistory()
		.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = null)

	/**
	 * These selections and scanEnabled live only in this ViewModel and are lost when it is
	 * cleared.
	 */
	private val storageScanSelected = mutableStateOf(false)
	private val belmeTixSelected = mutableStateOf(false)

	private val scanEnabled = mutableStateOf(false)

	/**
	 * The URL comes from resources, so each locale can point to its own instructions. The shown
	 * event is tracked before the dialog appears.
	 */
	private fun showBatteryOptimizationDialog(context: Context) {
		val batteryOptimizationUrl = context.getString(R.string.battery_optimization_url)
		val returnAction = {
			BatteryOptimizationAnalytics.instance.trackClosed()
			resetDialog()
		}
		val onPositiveAction = {
			BatteryOptimizationAnalytics.instance.trackStillEnabledInstructionShown()
			context.openUrl(url = batteryOptimizationUrl)
			resetDialog()
		}
		
		BatteryOptimizationAnalytics.instance.trackStillEnabledPopupShown()
		showDialog(
			DialogState(
				show = true,
				message = context.getString(R.string.still_enable_background_battery_optimization_error),
				dialogType = DialogType.TURN_OFF_BATTERY_OPTIMIZATION_STILL_ON,
				onReturnAction = returnAction,
				onPositiveAction = onPositiveAction,
			),
		)
	}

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
	 * Shares its Kinesis event name with logAwesomeButtonClicked. Only the Amplitude event tells
	 * the two buttons apart.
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
	
	/**
	 * Changes local UI state only. Nothing is sent to the gateway, unlike setAutoScanEnabled.
	 */
	fun setScanEnabled(enabled: Boolean) {
		scanEnabled.value = enabled
	}
	
	fun setBelmeTixEnabled(enabled: Boolean) {
		viewModelScope.launch {
			antivirusGateway.setBelmeTixEnabled(enabled)
		}
	}
	
	fun setScheduledScanEnabled(enabled: Boolean) {
		viewModelScope.launch {
			// Does nothing while settings are still null, so a toggle before the first load is
			// dropped. The enabled flag is stored as needToShowDialog.
			getScanSettingsFlow().value?.let { settings ->
				settings.copy(needToShowDialog = enabled)?.let { newSettings ->
					antivirusGateway.updateScanSettings(newSettings)
				}
			}
		}
	}
	
	fun setAutoScanEnabled(enabled: Boolean) {
		viewModelScope.launch {
			antivirusGateway.setAutoScanEnabled(enabled)
		}
	}
	
	fun logScheduledScanSetup() {
		themeRepository.analytics()
			.logEvent(
				event = "scan_daily_setuped",
				targetProviders = arrayOf(AnalyticsProvider.KINESIS),
			)
	}
	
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
	 * Also set by the turn off action of the antivirus prompt.
	 */
	fun setBelmeTixSelected(selected: Boolean) {
		belmeTixSelected.value = selected
	}
	
	fun setStorageScanSelected(selected: Boolean) {
		storageScanSelected.value = selected
	}
	
	/**
	 * Same effect as setAutoScanEnabled(false).
	 */
	fun disableAutoScan() {
		viewModelScope.launch {
			 antivirusGateway.setAutoScanEnabled(false)
		}
	}
	
	fun getScanEnabled(): State<Boolean> = scanEnabled
	/**
	 * Each call builds a new StateFlow in viewModelScope. Callers should keep the returned flow
	 * rather than call this repeatedly. Locale.ROOT is shown until the first language arrives.
	 */
	fun getLocaleFlow() = LocaleFlow(languageGateway.observeLanguage())
			.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = Locale.ROOT)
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
	 * Suspends the caller until the eligibility check and any dialog setup finish. Returns true
	 * only when the dialog was shown.
	 */
	suspend fun showAntivirusPrompt(
		context: Context,
		deviceUtils: DeviceUtils,
		mode: String
	): Boolean {
		val isPromptRequired = viewModelScope.async {
			val antivirusScanPrompt = rateUsGateway.observePromptState().x()
			// Skipped when the stored state is flagged, the count exceeds 1 or fewer than 7 days have passed
			val isAppRated = antivirusScanPrompt?.isAppAlreadyRated == true
			val isFreeVpnUsed = (antivirusScanPrompt?.freeUsingCount ?: 0) > 1
			// With no stored state this defaults to 7, so a first run qualifies. Example:
			// lastTimeFromRated 3 days and 20 hours ago gives inWholeDays 3, and the prompt is
			// skipped.
			val isLowTimeFromScan = antivirusScanPrompt?.let {
					(System.currentTimeMillis() - it.lastTimeFromRated)
						.milliseconds
						.inWholeDays
					}
					?: 7L
			val isAntivirusPromptPossible = !isAppRated && !isFreeVpnUsed && isLowTimeFromScan >= 7L
			// A fresh state is only persisted if the user later triggers returnAction. Until then
			// nothing is written.
			var promptState = antivirusScanPrompt ?: ScanPromptState(
				lastTimeFromRated = System.currentTimeMillis(),
				freeUsingCount = 0,
				isAppAlreadyRated = false,
			)
			// promptState is a captured var, so this lambda saves whatever it holds when it runs,
			// including the timestamp set just before the dialog is shown. Each close or turn off
			// adds one to freeUsingCount. Two dismissals take it from 0 to 2, and after that the
			// prompt never qualifies again.
			val returnAction: () -> Unit = {
				resetDialog()
				viewModelScope.launch {
					rateUsGateway.savePromptState(
						promptState.copy(freeUsingCount = promptState.freeUsingCount + 1)
					)
				}
			}

			val actionsMap = mapOf<String, () -> Unit>(
				"close" to {
					BatteryOptimizationAnalytics.instance.trackClosed()
					returnAction()
				},
				"turn off" to {
					BatteryOptimizationAnalytics.instance.trackTurnOffClicked()
					// Only the exact string "realtime protection" selects real-time. Any other
					// mode is treated as storage scan, and exactly one of the two flags ends up
					// true.
					if (mode == "realtime protection") {
						setBelmeTixSelected(true)
						setStorageScanSelected(false)
					} else {
						setStorageScanSelected(true)
						setBelmeTixSelected(false)
					}
					// returnAction resets the current dialog first. Running it after
					// showBatteryOptimizationDialog would reset the OnePlus dialog that was just
					// shown.
					returnAction()
					// Exact, case-sensitive manufacturer match. These devices get an instruction
					// dialog with a link instead of the system battery settings.
					if (Build.MANUFACTURER == "OnePlus") {
						showBatteryOptimizationDialog(context = context)
					} else {
						deviceUtils.openBatteryOptimizationSettings(context = context)
					}
				},
				"close_forever" to {
					BatteryOptimizationAnalytics.instance.trackDontShowAgainClicked()

					// This action never saves promptState. The dialog stays up until
					// disablePromptForever returns.
					viewModelScope.launch {
						rateUsGateway.disablePromptForever()
						resetDialog()
					}
				},
			)

			if (isAntivirusPromptPossible) {
				// The timestamp only moves forward when the dialog is actually shown. A skipped
				// check leaves the stored state untouched.
				promptState = promptState.copy(lastTimeFromRated = System.currentTimeMillis())

				BatteryOptimizationAnalytics.instance.trackShown(source = AppConfig.instance.getValue())
				showDialog(
					DialogState(
						show = true,
						dialogType = DialogType.TURN_OFF_BATTERY_OPTIMIZATION_NEW_ANTIVIRUS,
						onReturnAction = returnAction,
						actionsMap = actionsMap,
					),
				)
			}
			isAntivirusPromptPossible
		}
		// The work runs in viewModelScope, so clearing the ViewModel cancels it and this await
		// throws CancellationException.
		return isPromptRequired.await()
	}
	
	/**
	 * After DISABLE is set, scanningState emits false, because DISABLE is not a scanning state.
	 */
	fun disableBelmeTix() {
		viewModelScope.launch {
			antivirusGateway.setScanState(ScanState.DISABLE)
			antivirusGateway.setCurrentScan(null)
		}
	}
	
	// Analytics events
	fun logAllowBackgroundClicked() {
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
	
	/**
	 * Sends the same Kinesis event as logIgnoreThreatsClicked.
	 */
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
		// Both threat variants map to the same status. The threat count is reported separately in
		// threatsDetected.
		val status = when (scanResult.getStatus()) {
			ScanStatus.COMPLETED,
			ScanStatus.COMPLETED_WITH_THREATS -> "completed"
			ScanStatus.NOT_COMPLETED,
			ScanStatus.NOT_COMPLETED_WITH_THREATS -> "aborted"
		}
		
		// Converts the duration to fractional minutes. Example: 90000 gives 1.5.
		val scanTimeManual = scanResult.getDuration() / 60000f
		
		themeRepository.analytics().logEventWithParams(
			event = "scanning_result_popup_shown",
			props = mapOf(
				"event_properties__scan_status" to status,
				"event_properties__scan_time" to scanTimeManual,
				"event_properties__scanned_files" to scanResult.getScannedStorageFilesCount(),
				"event_properties__scanned_apks" to scanResult.getScannedApkCount(),
				"event_properties__scanned_percent" to scanResult.getScanPercent(),
				"event_properties__threats_detected" to threatsDetected,
			),
			targetProviders = arrayOf(AnalyticsProvider.KINESIS),
		)
	}
	
	fun loadScanSettings() {
		themeRepository.analytics().logEvent(
			event = "antivirus_screen_shown",
			targetProviders = arrayOf(AnalyticsProvider.KINESIS),
		)
		viewModelScope.launch {
			antivirusGateway.markVisited(AntivirusDestination.ANTIVIRUS_SCAN_SETTINGS)
		}
	}

	/**
	 * Declared after every property, so all flows exist when this runs. It fires once per
	 * ViewModel instance, logging the screen as shown and marking it visited.
	 */
	init {
		loadScanSettings()
	}
	
	/**
	 * Maps each scan state to whether a scan is running. A new collector is made per collection,
	 * so each subscriber checks the gateway itself.
	 */
	private inner class ScanningStateFlow(
		private val upstream: Flow<ScanState>
	) : Flow<Boolean> {
		override suspend fun collect(collector: FlowCollector<Boolean>) {
			upstream.collect(ScanningStateCollector(collector))
		}
	}
	
	private inner class ScanningStateCollector(
		private val collector: FlowCollector<Boolean>
	) : FlowCollector<ScanState> {
		override suspend fun emit(value: ScanState) {
			// Only INIT_SCAN and SCANNING count as scanning, and the gateway must also report an
			// active scan. isScanActive is not called for any other state.
			val isScanningState = value == ScanState.INIT_SCAN || value == ScanState.SCANNING
			val emittedValue = isScanningState && antivirusGateway.isScanActive()
			collector.emit(emittedValue)
		}
	}
	
	private inner class ShieldSubscriptionStateFlow(
		private val subscriptionSource: Flow<SubscriptionV3>,
	) : Flow<LoadingShieldState?> {
		override suspend fun collect(collector: FlowCollector<LoadingShieldState?>) {
			subscriptionSource.collect(ShieldSubscriptionStateCollector(collector))
		}
	}
	
	private inner class ShieldSubscriptionStateCollector(
		private val collector: FlowCollector<LoadingShieldState?>,
	) : FlowCollector<SubscriptionV3> {
		override suspend fun emit(value: SubscriptionV3) {
			// Emits null when the interactor returns nothing, a non-ActionResult or no data.
			// Collectors therefore see null both before loading and after an empty result.
			val mappedValue = RequestHandler.executeAsync(
				getShieldSubscriptionStateInteractor,
				GetShieldSubscriptionStateInteractor.ShieldAction(value),
			)
				.await()
				?.let { it as? ActionResult<*> }
				?.data()
				?.let { it as GetShieldSubscriptionStateInteractor.ShieldResult }
				?.state()

			collector.emit(mappedValue)
		}
	}

	/**
	 * Turns each language update into a Locale by passing its country code to the Locale
	 * constructor.
	 */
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
		override suspend fun emit(value: Language) {
			val localeCode = value.getCountryCode()
			val localeToEmit = Locale(localeCode)
			collector.emit(localeToEmit)
		}
	}
}
