/*
 * Keeps an observable list of scanned threat files in step with the antivirus gateway, and deletes
 * or drops entries on request. The init block collects the gateway's scanned-file stream and
 * replaces the whole list on each emission. No method here edits threats directly, so the list
 * changes only when that stream emits. Two separate selection slots are held: one is checked
 * against installed packages, the other is deleted from disk.
 */
package app.antivirus.threats

import android.content.pm.PackageManager
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsProvider
import antivirus.AntivirusGateway
import app.base.BaseViewModel
import com.obvivik.api.model.ScannedFileData
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import belmetix.deleteFile
import belmetix.isPackageInstalled

class ThreatsViewModel(private val antivirusGateway: AntivirusGateway) : BaseViewModel() {

	/**
	 * Set by setSelectedFile and read only by deleteUninstalledThreats, which uses its name as a
	 * package name.
	 */
	private var selectedFile: ScannedFileData? = null
	/**
	 * Set by setSecondSelectedFile and read only by deleteSelectedFile; while null, that call does
	 * nothing.
	 */
	private var secondSelectedFile: ScannedFileData? = null
	val threats: SnapshotStateList<ScannedFileData> = mutableStateListOf()

	init {
		trackThreatsScreenShown()
		viewModelScope.launch {
			antivirusGateway.observeScannedFiles().collect {
				// Clearing and then adding all replaces the contents with the latest emission, and
				// any duplicates in it are kept.
				threats.clear()
				threats.addAll(it)
			}
		}
	}

	fun trackThreatsScreenShown() {
		viewModelScope.launch {
			// The count comes from the stream's first emission, which is read here apart from the
			// init collector.
			themeRepository.analytics().logEventWithProperties(
				"detected_threats_screen_shown",
				mapOf(
					"event_properties__count_of_threats" to antivirusGateway.observeScannedFiles().first().size
				),
				AnalyticsProvider.KINESIS
			)
		}
	}

	// Drops the selected threat once its package is no longer installed.
	fun deleteUninstalledThreats(packageManager: PackageManager) {
		viewModelScope.launch {
			selectedFile?.let {
				// If the package is still installed, nothing is removed.
				if (!isPackageInstalled(it.name, packageManager)) {
					removeThreat(it)
				}
			}
		}
	}

	/**
	 * Each read builds a new copy ordered by scannedFilePath, while threats stays in emission
	 * order.
	 */
	val sortedThreats: List<ScannedFileData>
		get() = threats.sortedWith { firstFile, secondFile ->
			compareValues(firstFile.scannedFilePath, secondFile.scannedFilePath)
		}

	fun loadThreats() {
		viewModelScope.launch {
			antivirusGateway.removeMissingFiles()
		}
	}

	fun deleteThreat(file: ScannedFileData) {
		viewModelScope.launch {
			// The gateway entry is removed only when deleteFile reports success, so a failed
			// deletion leaves the threat listed.
			val isDeleted = deleteFile(file.scannedFilePath)
			if (isDeleted) {
				removeThreat(file)
			}
		}
	}

	suspend fun removeThreat(scannedFileData: ScannedFileData) {
		antivirusGateway.removeScannedFile(scannedFileData)
	}

	fun deleteSelectedFile() {
		viewModelScope.launch {
			secondSelectedFile?.let {
				val isDeleted = deleteFile(it.scannedFilePath)
				if (isDeleted) {
					removeThreat(it)
				}
			}
		}
	}

	fun trackDeleteThreatsButtonClicked() {
		// One click is logged to two providers under different event names.
		themeRepository.analytics().logEvent(
			"Antivirus Delete threats button clicked",
			AnalyticsProvider.AMPLITUDE
		)
		themeRepository.analytics().logEvent("detected_threats_screen_delete_clicked", AnalyticsProvider.KINESIS)
	}

	fun trackAppUninstalled() {
		themeRepository.analytics().logEvent("detected_threats_app_uninstalled", AnalyticsProvider.KINESIS)
	}

	fun trackDeletePopupClosed() {
		themeRepository.analytics().logEvent("delete_threats_popup_close_clicked", AnalyticsProvider.KINESIS)
	}

	fun trackThreatsDeleteClicked(){
		themeRepository.analytics().logEvent("detected_threats_delete_clicked", AnalyticsProvider.KINESIS)
	}

	fun trackDeletePopupShown(){
		themeRepository.analytics().logEvent("delete_threats_popup_shown", AnalyticsProvider.KINESIS)
	}

	fun trackThreatsDeleted(){
		themeRepository.analytics().logEvent("Antivirus Threats deleted", AnalyticsProvider.AMPLITUDE)
	}

	fun setSelectedFile(name: ScannedFileData) {
		this.selectedFile = name
	}

	fun setSecondSelectedFile(name: ScannedFileData) {
		this.secondSelectedFile = name
	}
}
