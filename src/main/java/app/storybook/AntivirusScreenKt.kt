/*
 * Presents a catalogue of antivirus screens. The list composes one plate per preset scenario, and
 * tapping a plate stores a composable lambda in a single MutableState, so the next recomposition
 * shows that screen instead of the list until back clears it. The scenario lists are top-level
 * values built once when the file's class initializes, so their timestamps do not advance between
 * visits. Each show helper captures one scenario into its lambda; the interactive ones keep their
 * own remembered state (app selection, dialog state, schedule and switches), so callbacks change
 * what is on screen without any view model. The settings helper also converts picker times between
 * 12-hour values and the stored 24-hour hour string.
 */
package app.storybook

import android.content.Context
import android.graphics.Bitmap
import android.text.format.DateFormat
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import firstscan.FirstScanInternal
import com.obvivik.api.model.ScannedFileData
import app.dialog.DialogState
import app.dialog.DialogType
import app.dialog.AppDialog
import app.antivirus.threats.RemoveVirusScreenInternal
import scanning.screen.ScanningScreenInternal
import apps.select.SelectAppScreen
import apps.select.AppSelectionViewModel.AppItem
import locals.LocalAppTheme
import fy.LocalIsTablet
import antivirus.AntivirusSettingsScreenInternal
import common.screenBackground
import kotlinx.collections.immutable.toImmutableList
import app.antivirus.subscriptionScreenNew
import app.antivirus.subscriptionWebScreen
import antivirus.thankyou.TalleVikScreenInternal
import java.util.Calendar
import java.util.Date
import theme.AppTheme
import app.scan.CurrentScanData
import app.scan.FileType
import app.scan.LastScanResult
import app.scan.ScanState
import app.scan.ScanStatus
import app.scan.ScheduledScanSettings
import app.theme4.SnackbarState
import app.theme4.Dimens.screenPadding
import app.ui.interactive.textAndIconPlate

/**
 * Four removal-screen cases. "No Threats" passes an empty list while "Null Threats" passes null,
 * so the screen gets both a list it can iterate and no list at all. In the two-item case listSize
 * is 2 and the positions run 1 and 2.
 */
private val threatScenarios: List<RemoveVirusScreenScenario> = listOf(
    RemoveVirusScreenScenario(
        name = "No Threats",
        threatsDetected = emptyList()
    ),
    RemoveVirusScreenScenario(
        name = "Single Threat",
        threatsDetected = listOf(
            ScannedFileData(
                notificationId = 1,
                type = FileType.APK,
                name = "malicious.apk",
                scannedFilePath = "/data/app/malicious.apk",
                malwareInfos = null,
                listSize = 1,
                currentFilePosition = 1
            )
        )
    ),
    RemoveVirusScreenScenario(
        name = "Multiple Threats",
        threatsDetected = listOf(
            ScannedFileData(
                notificationId = 1,
                type = FileType.APK,
                name = "malicious1.apk",
                scannedFilePath = "/data/app/malicious1.apk",
                malwareInfos = null,
                listSize = 2,
                currentFilePosition = 1
            ),
            ScannedFileData(
                notificationId = 2,
                type = FileType.FILE,
                name = "infected_document.pdf",
                scannedFilePath = "/storage/emulated/0/Download/infected_document.pdf",
                malwareInfos = null,
                listSize = 2,
                currentFilePosition = 2
            )
        )
    ),
    RemoveVirusScreenScenario(
        name = "Null Threats",
        threatsDetected = null
    )
)

/**
 * Settings cases. System.currentTimeMillis() is read once when this list is built, so lastScanTime
 * and the schedule millis stay at that moment for the whole process. Only "No Last Scan" leaves
 * lastScanTime and lastScanResult null, and "Storage Scan Permission Not Granted" is the only case
 * with permissionState false.
 */
private val settingsStates: List<AntivirusSettingsScreenTestScenario> = listOf(
    AntivirusSettingsScreenTestScenario(
        name = "All Features Enabled, No Threats",
        allFeaturesEnabled = true,
        storageScan = true,
        belmeTix = true,
        permissionState = true,
        lastScanTime = System.currentTimeMillis(),
        lastScanResult = LastScanResult(
            status = ScanStatus.COMPLETED,
            isFullDeviceScan = false,
            scanFinishedTime = 120000L,
            scannedApksCount = 50,
            threatsCount = 200
        ),
        threatsDetectedSize = 0,
        scheduledScan = ScheduledScanSettings(true, "10", "00", System.currentTimeMillis())

    ),
    AntivirusSettingsScreenTestScenario(
        name = "All Features Disabled",
        allFeaturesEnabled = false,
        storageScan = false,
        belmeTix = false,
        permissionState = true,
        lastScanTime = System.currentTimeMillis(),
        lastScanResult = LastScanResult(
            status = ScanStatus.COMPLETED,
            isFullDeviceScan = false,
            scanFinishedTime = 120000L,
            scannedApksCount = 50,
            threatsCount = 200
        ),
        threatsDetectedSize = 0,
        scheduledScan = ScheduledScanSettings(false, "10", "00", System.currentTimeMillis())

    ),
    AntivirusSettingsScreenTestScenario(
        name = "Threats Detected",
        allFeaturesEnabled = false,
        storageScan = true,
        belmeTix = true,
        permissionState = true,
        lastScanTime = System.currentTimeMillis(),
        lastScanResult = LastScanResult(
            status = ScanStatus.COMPLETED_WITH_THREATS,
            isFullDeviceScan = false,
            scanFinishedTime = 150000L,
            scannedApksCount = 60,
            threatsCount = 250
        ),
        threatsDetectedSize = 3,
        scheduledScan = ScheduledScanSettings(true, "10", "00", System.currentTimeMillis())

    ),
    AntivirusSettingsScreenTestScenario(
        name = "Last Scan Not Completed",
        allFeaturesEnabled = false,
        storageScan = true,
        belmeTix = true,
        permissionState = true,
        lastScanTime = System.currentTimeMillis(),
        lastScanResult = LastScanResult(
            status = ScanStatus.NOT_COMPLETED,
            isFullDeviceScan = false,
            scanFinishedTime = 60000L,
            scannedApksCount = 20,
            threatsCount = 100
        ),
        threatsDetectedSize = 0,
        scheduledScan = ScheduledScanSettings(true, "10", "00", System.currentTimeMillis())

    ),
    AntivirusSettingsScreenTestScenario(
        name = "Storage Scan Permission Not Granted",
        allFeaturesEnabled = false,
        storageScan = true,
        belmeTix = true,
        permissionState = false,
        lastScanTime = System.currentTimeMillis(),
        lastScanResult = LastScanResult(
            status = ScanStatus.COMPLETED,
            isFullDeviceScan = false,
            scanFinishedTime = 120000L,
            scannedApksCount = 50,
            threatsCount = 200
        ),
        threatsDetectedSize = 0,
        scheduledScan = ScheduledScanSettings(true, "10", "00", System.currentTimeMillis())

    ),
    AntivirusSettingsScreenTestScenario(
        name = "No Last Scan",
        allFeaturesEnabled = true,
        storageScan = true,
        belmeTix = true,
        permissionState = true,
        lastScanTime = null,
        lastScanResult = null,
        threatsDetectedSize = 0,
        scheduledScan = ScheduledScanSettings(true, "10", "00", System.currentTimeMillis())
    )
)

/**
 * These also drive the TalleVik entries' twin list below. A false state carries no message, and a
 * true state needs one to display.
 */
private val snackbarScenarios: List<FirstScanScreenTestScenario> = listOf(
    FirstScanScreenTestScenario(
        name = "Default",
        snackbar = SnackbarState(false)
    ),
    FirstScanScreenTestScenario(
        name = "With Snackbar",
        snackbar = SnackbarState(true, "This is a snackbar message")
    )
)

/**
 * Feeds the TalleVik plates; its entries match the first-scan list value for value, but it is a
 * separate list, so editing one does not change the other.
 */
private val slotScenarios: List<FirstScanScreenTestScenario> = listOf(
    FirstScanScreenTestScenario(
        name = "Default",
        snackbar = SnackbarState(false)
    ),
    FirstScanScreenTestScenario(
        name = "With Snackbar",
        snackbar = SnackbarState(true, "This is a snackbar message")
    )
)

/**
 * Scanning cases ordered along a scan's life: init, progress, long path, threats, stopping,
 * completed and not completed, plus an init state with a snackbar. Only "Scanning with Threats
 * Detected" and "Scan Not Completed" carry a threat list; the rest pass null, which showScanState
 * turns into a threat count of 0. Timestamps are read once when the list is built, and the init
 * cases use 0L.
 */
private val scanStates: List<ScanningScreenTestScenario> = listOf(
    ScanningScreenTestScenario(
        name = "Initial Scan",
        currentScanState = CurrentScanData(0, "", 0, 100, 0L),
        scanState = ScanState.INIT_SCAN,
        snackbar = SnackbarState(false),
        threatsDetected = null
    ),
    ScanningScreenTestScenario(
        name = "Scanning in Progress",
        currentScanState = CurrentScanData(30, "/data/user/0/com.app/files/test.apk", 30, 100, System.currentTimeMillis()),
        scanState = ScanState.SCANNING,
        snackbar = SnackbarState(false),
        threatsDetected = null
    ),
    ScanningScreenTestScenario(
        name = "Scanning with Long Path",
        currentScanState = CurrentScanData(50, "/storage/emulated/0/very/long/path/that/should/be/truncated/in/the/ui/to/avoid/overflow/issues/file.apk", 50, 100, System.currentTimeMillis()),
        scanState = ScanState.SCANNING,
        snackbar = SnackbarState(false),
        threatsDetected = null
    ),
    ScanningScreenTestScenario(
        name = "Scanning with Threats Detected",
        currentScanState = CurrentScanData(75, "/data/app/malicious.apk", 75, 100, System.currentTimeMillis()),
        scanState = ScanState.SCANNING,
        snackbar = SnackbarState(false),
        threatsDetected = listOf(
            ScannedFileData(
                notificationId = 1,
                type = FileType.APK,
                name = "malicious.apk",
                scannedFilePath = "/data/app/malicious.apk",
                malwareInfos = null,
                listSize = 1,
                currentFilePosition = 75
            )
        )
    ),
    ScanningScreenTestScenario(
        name = "Stopping Scan",
        currentScanState = CurrentScanData(45, "/data/user/0/com.app/files/test.apk", 45, 100, System.currentTimeMillis()),
        scanState = ScanState.STOPPING,
        snackbar = SnackbarState(false),
        threatsDetected = null
    ),
    ScanningScreenTestScenario(
        name = "Scan Completed",
        currentScanState = CurrentScanData(100, "", 100, 100, System.currentTimeMillis()),
        scanState = ScanState.COMPLETED,
        snackbar = SnackbarState(false),
        threatsDetected = null
    ),
    ScanningScreenTestScenario(
        name = "Scan Not Completed",
        currentScanState = CurrentScanData(50, "", 50, 100, System.currentTimeMillis()),
        scanState = ScanState.NOT_COMPLETED,
        snackbar = SnackbarState(false),
        threatsDetected = listOf(ScannedFileData(
            notificationId = 1,
            type = FileType.APK,
            name = "malicious.apk",
            scannedFilePath = "/data/app/malicious.apk",
            malwareInfos = null,
            listSize = 1,
            currentFilePosition = 40
        ))
    ),
    ScanningScreenTestScenario(
        name = "No Internet Snackbar",
        currentScanState = CurrentScanData(0, "", 0, 100, 0L),
        scanState = ScanState.INIT_SCAN,
        snackbar = SnackbarState(true, "No internet connection"),
        threatsDetected = null
    )
)

/**
 * Each name only labels a plate; the price string alone reaches subscriptionScreenNew. Two entries
 * share "$0.00", so the same price appears under two labels.
 */
private val priceOptions: List<PriceOption> = listOf(
    PriceOption("Default Price", "$49.99"),
    PriceOption("Another Price", "$29.99"),
    PriceOption("Free", "$0.00"),
    PriceOption("Website Subscription", "$0.00")
)

/**
 * Three web subscription cases: plain, loading and snackbar visible. Loading and the snackbar are
 * never both on in this list.
 */
private val webSubscriptionStates: List<AntivirusSubscriptionWebScreenTestScenario> = listOf(
    AntivirusSubscriptionWebScreenTestScenario(
        name = "Default State",
        loading = false,
        snackbar = SnackbarState(false)
    ),
    AntivirusSubscriptionWebScreenTestScenario(
        name = "Loading State",
        loading = true,
        snackbar = SnackbarState(false)
    ),
    AntivirusSubscriptionWebScreenTestScenario(
        name = "Snackbar Visible",
        loading = false,
        snackbar = SnackbarState(true, "No internet connection")
    )
)

/**
 * Must stay above apps. Top-level properties in one file initialize in textual order, and apps
 * reads this value while it is being built, so moving this below would hand the items an
 * uninitialized (null) bitmap.
 */
private val placeholderImage: ImageBitmap = createPlaceholderImage()

/**
 * Base app list. The selection scenarios derive their items from it with copy, so its own
 * isChecked flags matter only where a scenario keeps the original objects, as in selectedApps.
 * Paths are unique, which the selection callbacks rely on, since they match apps by path.
 */
private val apps: List<AppItem> = listOf(
    AppItem("App 1", "/path/to/app1", placeholderImage, isChecked = false),
    AppItem("App 2", "/path/to/app2", placeholderImage, isChecked = true),
    AppItem("App 3", "/path/to/app3", placeholderImage, isChecked = false),
    AppItem("App 4", "/path/to/app4", placeholderImage, isChecked = true),
    AppItem("App 5", "/path/to/app5", placeholderImage, isChecked = false)
)

/**
 * In "Some Apps Selected" and "Small Screen", App 2 and App 4 are checked in the items and present
 * in selectedApps. The filtered originals already have isChecked true, so the set's members equal
 * the checked copies. "All Apps Selected" uses the originals as selectedApps while its items are
 * all-true copies.
 */
private val appSelectionStates: List<SelectAppScreenTestScenario> = listOf(
    SelectAppScreenTestScenario(
        name = "Empty List",
        smallScreen = false,
        apps = emptyList(),
        selectedApps = emptySet()
    ),
    SelectAppScreenTestScenario(
        name = "No Apps Selected",
        smallScreen = false,
        apps = apps.map { it.copy(isChecked = false) },
        selectedApps = emptySet()
    ),
    SelectAppScreenTestScenario(
        name = "Some Apps Selected",
        smallScreen = false,
        apps = apps.map { it.copy(isChecked = it.appName == "App 2" || it.appName == "App 4") },
        selectedApps = apps.filter { it.appName == "App 2" || it.appName == "App 4" }.toSet()
    ),
    SelectAppScreenTestScenario(
        name = "All Apps Selected",
        smallScreen = false,
        apps = apps.map { it.copy(isChecked = true) },
        selectedApps = apps.toSet()
    ),
    SelectAppScreenTestScenario(
        name = "Small Screen",
        smallScreen = true,
        apps = apps.map { it.copy(isChecked = it.appName == "App 2" || it.appName == "App 4") },
        selectedApps = apps.filter { it.appName == "App 2" || it.appName == "App 4" }.toSet()
    )
)

/**
 * Storybook of the antivirus screens: lists every preset scenario and, once one is picked,
 * shows that screen instead of the list.
 */
@Composable
fun StoryBookAntivirusScreen(theme: AppTheme = LocalAppTheme.current) {
    // Screen chosen from the list; null while the list itself is shown
    val pendingContent = remember { mutableStateOf<(@Composable () -> Unit)?>(null) }
    // Read in the list composition and captured into the settings lambda, where it becomes the
    // screen's show argument.
    val smallScreen = LocalIsTablet.current
    // Captured for the settings screen, which needs it to ask whether the device uses a 24-hour
    // clock.
    val context = LocalContext.current
    // Only one of the two branches is composed at a time. Assigning pendingContent.value in any
    // plate's click switches to the other branch on the next recomposition.
    if (pendingContent.value == null) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .screenBackground(theme.screenBackground)
                .systemBarsPadding()
                .padding(screenPadding)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Plates appear in the order of these loops, one per scenario. Each click only stores
            // a lambda and composes nothing itself.
            for (scenario in snackbarScenarios) {
                textAndIconPlate(
                    "FirstScanScreen - ${scenario.name}", theme.plateTextColor, theme.plateBackground,
                    false, colorResource(theme.plateTextColor),
                    Color.Transparent,
                ) {
                    pendingContent.showFirstScanSnackbar(theme, scenario)
                }
            }
            for (scenario in slotScenarios) {
                textAndIconPlate(
                    "TalleVik - ${scenario.name}", theme.plateTextColor, theme.plateBackground,
                    false, colorResource(theme.plateTextColor),
                    Color.Transparent,
                ) {
                    // showSlot takes the state as a parameter instead of as a receiver like the
                    // other helpers; the effect on pendingContent is the same.
                    showSlot(theme, scenario, pendingContent)
                }
            }
            for (scenario in scanStates) {
                textAndIconPlate(
                    "Scanning Screen - ${scenario.name}", theme.plateTextColor, theme.plateBackground,
                    false, colorResource(theme.plateTextColor),
                    Color.Transparent,
                ) {
                    pendingContent.showScanState(theme, scenario)
                }
            }
            for (option in priceOptions) {
                textAndIconPlate(
                    "Antivirus Subscription Screen - ${option.name}", theme.plateTextColor, theme.plateBackground,
                    false, colorResource(theme.plateTextColor),
                    Color.Transparent,
                ) {
                    pendingContent.showPriceOption(theme, option)
                }
            }
            for (scenario in webSubscriptionStates) {
                textAndIconPlate(
                    "Antivirus Subscription Web - ${scenario.name}", theme.plateTextColor, theme.plateBackground,
                    false, colorResource(theme.plateTextColor),
                    Color.Transparent,
                ) {
                    pendingContent.showWebSubscription(theme, scenario)
                }
            }
            for (scenario in settingsStates) {
                textAndIconPlate(
                    "Antivirus Settings Screen - ${scenario.name}", theme.plateTextColor, theme.plateBackground,
                    false, colorResource(theme.plateTextColor),
                    Color.Transparent,
                ) {
                    // Unlike the other helpers, settings also gets the context and the smallScreen
                    // flag. Both are read here in the list's composition and captured by value
                    // into the stored lambda.
                    pendingContent.showSettings(context, theme, smallScreen, scenario)
                }
            }
            for (scenario in appSelectionStates) {
                textAndIconPlate(
                    "Select App Screen - ${scenario.name}", theme.plateTextColor, theme.plateBackground,
                    false, colorResource(theme.plateTextColor),
                    Color.Transparent,
                ) {
                    pendingContent.showSelectAppScreen(theme, scenario)
                }
            }
            for (scenario in threatScenarios) {
                textAndIconPlate(
                    "RemoveVirusScreen - ${scenario.name}", theme.plateTextColor, theme.plateBackground,
                    false, colorResource(theme.plateTextColor),
                    Color.Transparent,
                ) {
                    pendingContent.showRemoveVirusScreen(theme, scenario)
                }
            }
        }
    } else {
        // The chosen screen is composed in place of the list. Its remember calls therefore last
        // only while this branch stays active; back returns to the list.
        BackHandler { pendingContent.value = null }
        // Invoked directly, so the chosen screen sits at this call site. The list's scroll state
        // is forgotten while the screen is shown, so returning starts the list at the top.
        pendingContent.value?.invoke()
    }
}

/**
 * Builds the single 1×1 ARGB_8888 bitmap that all sample AppItems share as their icon; its pixels
 * are left as created.
 */
private fun createPlaceholderImage(): ImageBitmap {
    val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    return bitmap.asImageBitmap()
}

/**
 * Keeps the selection as a set of AppItems in remembered state and derives everything else from
 * it: selectedPaths is its set of paths, and the items' check marks come from path matches.
 * onSelect adds the scenario's item with that path or removes any item with it. A checked path
 * that is not in scenario.apps makes firstOrNull return null, and the !! then throws a
 * NullPointerException.
 */
private fun MutableState<(@Composable () -> Unit)?>.showSelectAppScreen(theme: AppTheme, scenario: SelectAppScreenTestScenario) {
    value = {
        val selectedApps = remember { mutableStateOf(scenario.selectedApps) }
        // Items are rebuilt from the selection so their check marks follow it
        val appItems = remember(selectedApps.value) {
            // Keyed on the selection value, so assigning a new set triggers a rebuild. Example:
            // selecting "/path/to/app3" in "Some Apps Selected" gives a set with App 2, 3 and 4,
            // and the rebuilt list marks those three checked.
            mutableStateOf(scenario.apps.map { app -> app.copy(isChecked = selectedApps.value.any { it.path == app.path }) })
        }
        SelectAppScreen(
            theme = theme,
            apps = appItems.value,
            selectedPaths = selectedApps.value.map { it.path }.toSet(),
            onSelect = { checked, path ->
                val newSelected = selectedApps.value.toMutableSet()
                if (checked) newSelected.add(scenario.apps.firstOrNull { it.path == path }!!) else newSelected.removeIf { it.path == path }
                selectedApps.value = newSelected
            },
            onSelectAll = {
                val currentApps = appItems.value
                val newApps = if (currentApps.all { it.isChecked }) {
                    // Select-all toggles. When every item is checked, all become unchecked and the
                    // selection empties. An empty list counts as all checked, so it maps to an
                    // empty list and an empty selection.
                    currentApps.map { it.copy(isChecked = false) }
                } else {
                    // Otherwise all items become checked and the selection is set to these copies.
                    // Matching is by path, so their isChecked values do not affect later checks.
                    currentApps.map { it.copy(isChecked = true) }
                }
                val newSelected = if (newApps.all { it.isChecked }) newApps.toSet() else emptySet()
                selectedApps.value = newSelected
            }
        )
    }
}

/**
 * Converts the scenario's list to an immutable list only when it is non-null, so "Null Threats"
 * reaches the screen as null and "No Threats" as an empty immutable list. Both callbacks do
 * nothing.
 */
private fun MutableState<(@Composable () -> Unit)?>.showRemoveVirusScreen(theme: AppTheme, scenario: RemoveVirusScreenScenario) {
    value = {
        RemoveVirusScreenInternal(
            theme = theme,
            threats = scenario.threatsDetected?.toImmutableList(),
            toolbarAction = {},
            removeVirusClick = {}
        )
    }
}

/**
 * Shows the first-scan screen with only the theme and the scenario's snackbar state passed in.
 */
private fun MutableState<(@Composable () -> Unit)?>.showFirstScanSnackbar(theme: AppTheme, scenario: FirstScanScreenTestScenario) {
    value = {
        FirstScanInternal(
            theme = theme,
            snackbarState = scenario.snackbar,
        )
    }
}

/**
 * Same shape as showFirstScanSnackbar but for TalleVikScreenInternal, with the snackbar passed
 * under the name snackbar.
 */
private fun showSlot(theme: AppTheme, scenario: FirstScanScreenTestScenario, pending: MutableState<(@Composable () -> Unit)?>) {
    pending.value = {
        TalleVikScreenInternal(
            theme = theme,
            snackbar = scenario.snackbar
        )
    }
}

/**
 * Holds the cancel-scan dialog in remembered state next to the scanning screen. onCancelScan opens
 * the dialog, and each of its three actions puts back the default state. The other callbacks are
 * no-ops, and updateFailed is fixed at false for every scenario here.
 */
private fun MutableState<(@Composable () -> Unit)?>.showScanState(theme: AppTheme, scenario: ScanningScreenTestScenario) {
    value = {
        val stopDialog = remember { mutableStateOf(DialogState.createDefault()) }
        val hideStopDialog = { stopDialog.value = DialogState.createDefault() }
        fun cancelScan() {
            // Replacing the whole DialogState is what makes AppDialog, composed just below,
            // recompose with show set. The positive, negative and dismiss actions all run the same
            // reset.
            stopDialog.value = DialogState(
                show = true,
                dialogType = DialogType.CANCEL_SCAN,
                positiveButtonText = "4",
                onPositiveAction = hideStopDialog,
                onNegativeAction = hideStopDialog,
                onDismissAction = hideStopDialog
            )
        }

        AppDialog(stopDialog.value)

        // The scan's item index and count, and the threats' count, as the scanning view model
        // reads them from the scan data and the scanned files.
        ScanningScreenInternal(
            theme = theme,
            scanState = scenario.scanState,
            progress = scenario.currentScanState?.let { it.index to it.scannableFilesListSize },
            threatCount = scenario.threatsDetected?.size ?: 0,
            threatsDetected = scenario.threatsDetected,
            updateFailed = false,
            snackbarState = scenario.snackbar,
            onRemoveVirus = {},
            onCancelScan = ::cancelScan,
            onTryAgain = {}
        )
    }
}

/**
 * Passes only the option's price string; the option's name labels the plate, and the click does
 * nothing.
 */
private fun MutableState<(@Composable () -> Unit)?>.showPriceOption(theme: AppTheme, option: PriceOption) {
    value = {
        subscriptionScreenNew(
            theme = theme,
            price = option.price,
            onClick = {}
        )
    }
}

/**
 * Maps the scenario's loading flag and snackbar state straight onto the web subscription screen.
 * Closing does nothing, so back is the way out.
 */
private fun MutableState<(@Composable () -> Unit)?>.showWebSubscription(theme: AppTheme, scenario: AntivirusSubscriptionWebScreenTestScenario) {
    value = {
        subscriptionWebScreen(
            theme = theme,
            isLoading = scenario.loading,
            snackbarState = scenario.snackbar,
            onClose = {}
        )
    }
}

/**
 * Rebuilds the settings screen's interactive state locally. The schedule, the two switches and the
 * time-picker dialog are remembered from the scenario, and callbacks from the screen write into
 * them. permissionState, lastScanTime, lastScanResult, threatsDetectedSize and locale are passed
 * unchanged from the scenario.
 */
private fun MutableState<(@Composable () -> Unit)?>.showSettings(
    context: Context,
    theme: AppTheme,
    smallScreen: Boolean,
    scenario: AntivirusSettingsScreenTestScenario
) {
    // Each remember below starts from the scenario's value the first time this lambda is composed;
    // later changes come only from the callbacks at the bottom.
    value = {
        val scheduledScan = remember { mutableStateOf(scenario.scheduledScan) }
        var storageScan by remember { mutableStateOf(scenario.storageScan) }
        var belmeTix by remember { mutableStateOf(scenario.belmeTix) }
        // Scheduled scan counts as on only while both switches and the schedule itself are enabled
        val scheduledScanEnabled by remember(belmeTix, storageScan, scheduledScan.value) {
            // Example: a scenario with the schedule enabled but belmeTix false yields false. A
            // null schedule also yields false, since null == true is false.
            mutableStateOf(belmeTix && storageScan && scheduledScan.value?.enabled == true)
        }

        val showCustomTimePicker = remember { mutableStateOf(DialogState.createDefault()) }
        val is24HourFormat = remember(context) { DateFormat.is24HourFormat(context) }

        fun hideCustomTimePicker() {
            // Resets the picker to the default dialog state. It runs from both cancel paths and
            // after a returned time has been handled.
            showCustomTimePicker.value = DialogState.createDefault()
        }

        fun openCustomTimePicker() {
            val scanTimeCalendar = Calendar.getInstance()
            // The shown hour comes from the stored hour string (0–23), which picks below keep
            // current, and the minute from the minute string. If there is no schedule, the hour
            // falls back to the current time and the minute to "30".
            scanTimeCalendar.time = Date(scheduledScan.value?.millis ?: System.currentTimeMillis())
            // Example: a stored hour of "15" with is24HourFormat false gives Calendar.HOUR 3 and
            // PM, so the picker opens at 3 PM. An hour string that is not a number leaves the hour
            // taken from the millis unchanged.
            scheduledScan.value?.hour?.toIntOrNull()?.let { scanTimeCalendar.set(Calendar.HOUR_OF_DAY, it) }
            val hour: String
            val amPm: String
            // In 12-hour mode the hour comes from Calendar.HOUR and am_pm from Calendar.AM_PM. In
            // 24-hour mode the hour is HOUR_OF_DAY and am_pm stays empty, and the return handler
            // never reads it in that mode.
            if (!is24HourFormat) {
                hour = scanTimeCalendar.get(Calendar.HOUR).toString()
                amPm = if (scanTimeCalendar.get(Calendar.AM_PM) == Calendar.AM) "AM" else "PM"
            } else {
                hour = scanTimeCalendar.get(Calendar.HOUR_OF_DAY).toString()
                amPm = ""
            }
            // The dialog type follows the clock setting, and dataMap passes the three starting
            // strings under the keys "hour", "minute" and "am_pm". The picker's result comes back
            // through onReturnAction.
            showCustomTimePicker.value = DialogState(
                show = true,
                dialogType = if (is24HourFormat) DialogType.SELECT_TIME_24_HOURS else DialogType.SELECT_TIME,
                dataMap = mapOf(
                    "hour" to hour,
                    "minute" to (scheduledScan.value?.minute ?: "30"),
                    "am_pm" to amPm
                ),
                onNegativeAction = { hideCustomTimePicker() },
                onDismissAction = { hideCustomTimePicker() },
                onReturnAction = { data ->
                    // The picker returns (hour, minute) in 24-hour mode and (hour, minute, am/pm) otherwise
                    if (is24HourFormat) {
                        // A result that is not a Pair makes time null, so nothing changes and the
                        // dialog still closes.
                        val time = data as? Pair<*, *>
                        val minute = scheduledScan.value?.minute
                        // The schedule is rewritten only if the hour or minute differs from what
                        // the picker opened with, or if no minute was stored. Parts that do not
                        // parse as integers throw NumberFormatException. Example: opened at 10:00
                        // and returned (10, 30), the minute differs, so hour "10" and minute "30"
                        // are stored.
                        if (time != null && (hour.toInt() != time.first.toString().toInt() ||
                                    minute == null || minute.toInt() != time.second.toString().toInt())
                        ) {
                            // copy on a null schedule stays null, so without a schedule a picked
                            // time is dropped.
                            scheduledScan.value = scheduledScan.value?.copy(
                                hour = time.first.toString(),
                                minute = time.second.toString()
                            )
                        }
                    } else {
                        // Same checks for 12-hour mode, with the returned am/pm string also
                        // compared against the one the picker opened with.
                        val time = data as? Triple<*, *, *>
                        val minute = scheduledScan.value?.minute
                        if (time != null && (hour.toInt() != time.first.toString().toInt() ||
                                    minute == null || minute.toInt() != time.second.toString().toInt() ||
                                    time.third != amPm)
                        ) {
                            // Converts back to a 24-hour hour string: the hour mod 12, plus 12 for
                            // "PM". Example: (3, 15, "PM") gives 3 + 12 = "15", (12, 0, "AM")
                            // gives "0", and (12, 0, "PM") gives "12".
                            scheduledScan.value = scheduledScan.value?.copy(
                                hour = (time.first.toString().toInt() % 12 + if (time.third == "PM") 12 else 0).toString(),
                                minute = time.second.toString()
                            )
                        }
                    }
                    hideCustomTimePicker()
                }
            )
        }

        AppDialog(showCustomTimePicker.value)
        AntivirusSettingsScreenInternal(
            theme = theme,
            show = smallScreen,
            isSwitchOn = scheduledScanEnabled,
            isStorageOn = belmeTix,
            isRealtimeOn = storageScan,
            isScanOn = scenario.permissionState,
            lastScanMillis = scenario.lastScanTime,
            scanStatus = scenario.lastScanResult,
            scheduleLabelId = scenario.threatsDetectedSize,
            scheduled = scheduledScan.value,
            locale = scenario.locale,
            onScanToggle = { openCustomTimePicker() },
            onDismissAction = { options ->
                scheduledScan.value = scheduledScan.value?.copy(enabled = options)
            },
            onAction2 = { belmeTix = it },
            onAction3 = { storageScan = it }
        )
    }
}
