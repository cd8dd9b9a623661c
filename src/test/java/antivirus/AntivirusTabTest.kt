package antivirus

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import org.robolectric.shadows.ShadowEnvironment
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import com.obvivik.service.ScanService
import com.ralvidor.connect.MainActivity
import com.ralvidor.connect.R
import app.scan.LastScanResult
import app.scan.ScanState
import app.json.fromJson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import android.net.Uri
import belmetix.isWorkScheduled
import scansettings.ScanSettings
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import belmetix.stopBelmeTix
import org.junit.Assert.assertTrue
import android.app.AppOpsManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.provider.Settings
import java.io.File
import testing.createService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.appKoin
import testing.deviceOnline
import testing.startActivity
import testing.AppStartTest
import shield.ShieldSubscriptionGateway
import billingstore.BillingStore
import testing.signUpInApp
import testing.playServicesOn
import app.shield.remote.LicenceServer
import app.scan.FileType
import com.brarilia_api.MalwareInfo
import com.obvivik.api.model.ScannedFileData
import app.config.PlanType
import subscription.Slot
import subscription.SubscriptionV3

/**
 * The antivirus from the program's start, under the Application's modules: MainActivity's intro,
 * the first paywall's "Continue with limits", the products tab's antivirus, whose holder opens the
 * start screen that the shield plan's state chose.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AntivirusTabTest : AppStartTest() {
    /**
     * Opens the products tab's antivirus with [destination] as the plan's state stored it (a plan set in the test; none: no plan);
     * with [signedIn], the store's services on the device, a new account signs up as the app signs in.
     */
    private fun openAntivirus(destination: AntivirusDestination?, signedIn: Boolean = false) {
        deviceOnline(app, server)
        ShadowEnvironment.addExternalDir("storage")
        destination?.let { runBlocking { appKoin().get<AntivirusGateway>().saveAntivirusDestination(it) } }
        if (signedIn) playServicesOn(app)
        startActivity(MainActivity::class.java)
        tap(text(R.string.introSecondAction))
        tap(text(R.string.paywall_blur_button))
        tap(text(R.string.bottom_bar_products))
        if (signedIn) signUpInApp()
        tap(text(R.string.products_antivirus_title))
    }

    private fun allFilesAccess(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, mode)

    @Test
    fun aPlanOnItsFirstScanStartsTheScanFromTheFirstScanScreen() {
        allFilesAccess(AppOpsManager.MODE_ERRORED)
        openAntivirus(AntivirusDestination.FIRST_SCAN)
        var started: Intent? = null
        until { started = started ?: generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == ScanService::class.java.name }; started != null }
        assertEquals("start scan action", started!!.getStringExtra("service_action"))

        // The first scan's screen: without the access to all files, its button asks for it first.
        shows(text(R.string.files_scan))
        tap(text(R.string.begin_scanning))
        shows(text(R.string.storagePermissionDialogTitle))
    }

    @Test
    fun theStorageDialogsAllowOpensTheAllFilesAccessSettings() {
        allFilesAccess(AppOpsManager.MODE_ERRORED)
        openAntivirus(AntivirusDestination.ANTIVIRUS_SCAN_SETTINGS)
        shows(text(R.string.storage_scan_title))
        // The storage scan's switch, under the scheduled scan's and real-time protection's.
        compose.onAllNodes(isToggleable())[2].performClick()
        tap(text(R.string.storagePermissionDialogNeutralButton))
        until { generateSequence { shadowOf(app).nextStartedActivity }.any { it.action == Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION } }
    }

    @Test
    fun theFirstScanStaysPendingBehindTheEnginesLicence() {
        // No licence: the Shield licence's activation asks a licence server, which nothing here
        // stands in for, so the engine is never set up and the planted threat is not scanned.
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        val eicar = "X5O!P%@AP[4\\PZX54(P^)7CC)7}\$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!\$H+H*"
        File(Environment.getExternalStorageDirectory(), "Download").apply { mkdirs() }.resolve("invoice.com").writeText(eicar)

        openAntivirus(AntivirusDestination.FIRST_SCAN)
        var started: Intent? = null
        until { started = started ?: generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == ScanService::class.java.name }; started != null }
        val service = createService(ScanService::class.java, started).startCommand(0, 1).get()
        until { shadowOf(service).isStoppedBySelf }

        val gateway = appKoin().get<AntivirusGateway>()
        assertEquals(ScanState.INIT_SCAN, runBlocking { gateway.observeScanState().first() })
        assertTrue(runBlocking { gateway.observeScannedFiles().first() }.isEmpty())
        assertEquals(0, runBlocking { gateway.observeThreatCount().first() })
    }

    @Test
    fun theAppsPickedInTheScanOptionsAreScannedAlone() {
        // An installed app that the launcher opens, and its package file.
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply {
            packageName = "org.example.notes"
            applicationInfo = ApplicationInfo().apply {
                packageName = "org.example.notes"; nonLocalizedLabel = "Notes"; publicSourceDir = "/data/app/notes.apk"
            }
        })
        val launcher = ComponentName("org.example.notes", "org.example.notes.Main")
        packages.addActivityIfNotPresent(launcher)
        packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })

        openAntivirus(AntivirusDestination.ANTIVIRUS_SCAN_SETTINGS)
        tap(text(R.string.scan_options))
        // A tap on the app's row picks it.
        tap("Notes")
        tap(text(R.string.select_apps_done))

        var started: Intent? = null
        until { started = started ?: generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.hasExtra("scan_paths") }; started != null }
        assertEquals("start scan action", started!!.getStringExtra("service_action"))
        assertEquals(listOf("/data/app/notes.apk"), started!!.getStringArrayListExtra("scan_paths"))
    }

    @Test
    fun realTimeProtectionTurnedOnInTheSettingsScansAnAppInstalled() {
        openAntivirus(AntivirusDestination.ANTIVIRUS_SCAN_SETTINGS)
        // The user had turned real-time protection off (it is on by default).
        runBlocking { appKoin().get<ScanSettings>().saveBelmeTixEnabled(false) }
        shows(text(R.string.real_time_protection_title))
        assertFalse(runBlocking { isWorkScheduled(app) })
        // The holder's own scan of the settings' start, asked for first.
        until { generateSequence { shadowOf(app).nextStartedService }.any { it.component?.className == ScanService::class.java.name } }
        try {
            // Its switch, under the scheduled scan's.
            val realTimeSwitch = { compose.onAllNodes(isToggleable())[1] }
            until { realTimeSwitch().fetchSemanticsNode().config.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.Off }
            realTimeSwitch().performClick()
            until { runBlocking { isWorkScheduled(app) } }
            var started: Intent? = null
            until {
                // An app is installed while the protection runs.
                app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.installed")))
                started = generateSequence { shadowOf(app).nextStartedService }.lastOrNull { it.component?.className == ScanService::class.java.name } ?: started
                started != null
            }
            assertEquals("start scan action", started!!.getStringExtra("service_action"))
        } finally {
            runBlocking { stopBelmeTix(app) }
        }
    }

    @Test
    fun anExpiredPlanOpensTheExpiredPlansScreen() {
        openAntivirus(AntivirusDestination.ANTIVIRUS_SUBSCRIPTION_EXPIRED)
        shows(text(R.string.subscription_expired_title))
        assertTrue(compose.onAllNodes(hasText(text(R.string.begin_scanning))).fetchSemanticsNodes().isEmpty())
        // Its contact button asks support about the plan; with every device slot taken, its
        // out-of-slots dialog's device action asks support about them.
        tap(text(R.string.contact_support_button))
        mailsSupport(R.string.contact_support_title, R.string.contact_support_subtitle)
        runBlocking { appKoin().get<ShieldSubscriptionGateway>().saveShieldSlot(Slot(isAvailable = false, used = 3, total = 3)) }
        tap(text(R.string.vpn_out_of_slots_manage_devices))
        mailsSupport(R.string.out_of_slots_support_title, R.string.out_of_slots_support_subtitle)
    }

    @Test
    fun withoutThePlanTheBundlePaywallOpensWhosePurchaseTheStoreAnswersUnpaid() {
        playServicesOn(app)
        openAntivirus(null)
        shows(text(R.string.antivirus_bundle_plan_title))
        val asked = mutableListOf<String>()
        BillingStore.setCashier { asked += it; false }
        try {
            tap(text(R.string.antivirus_bundle_subscribe))
            shows(text(R.string.purchaseFailed_title))
        } finally {
            BillingStore.setCashier(null)
        }
        // The store was asked for the plan that the catalogue gives the bundle screen.
        assertEquals(listOf("com.android.veepn.annual.2"), asked)
        // The plan stays off: no shield plan stored, the antivirus still opens its paywall.
        assertEquals(null, runBlocking { appKoin().get<ShieldSubscriptionGateway>().observeShieldSubscription().first() })
        assertEquals(AntivirusDestination.ANTIVIRUS_SUBSCRIPTION, runBlocking { appKoin().get<AntivirusGateway>().observeAntivirusDestination().first() })
    }

    @Test
    fun onTheBundlePaywallAPlanWhoseDevicesAreAllInUseOffersToAskSupport() {
        openAntivirus(null)
        shows(text(R.string.antivirus_bundle_plan_title))
        // The plan, active, with every device slot taken, as the subscriptions' sync stores it (the
        // backend replacement's devices take no antivirus slot: its licence server refuses them).
        runBlocking {
            val shield = appKoin().get<ShieldSubscriptionGateway>()
            shield.saveShieldSlot(Slot(isAvailable = false, used = 3, total = 3))
            shield.saveShieldSubscription(SubscriptionV3(1, 2, "Antivirus", PlanType.active(), 1, 13, 0, 4_000_000_000, 0, 1))
        }
        shows(text(R.string.outOfSlotsTitle))
        // Its device action asks support: the e-mail to support with the dialog's title and message.
        tap(text(R.string.vpn_out_of_slots_manage_devices))
        mailsSupport(R.string.out_of_slots_support_title, R.string.out_of_slots_support_subtitle)
    }

    @Test
    fun thePlanBoughtOnTheBundlePaywallOpensTheThankYouScreenWhoseLicenceTheLicenceServerRefuses() {
        openAntivirus(null, signedIn = true)
        val shield = appKoin().get<ShieldSubscriptionGateway>()
        val asked = mutableListOf<String>()
        // The store paid here: the plan's purchase, verified by the backend replacement, is active and
        // this device holds none of its slots yet.
        BillingStore.setCashier { asked += it; true }
        try {
            tap(text(R.string.antivirus_bundle_subscribe))
            // The subscriptions' load after the purchase stores the plan, active.
            until { runBlocking { shield.observeShieldSubscription().first() }?.status == 1 }
            tap(text(R.string.antivirus_thank_you_button))
        } finally {
            BillingStore.setCashier(null)
        }
        assertEquals(listOf("com.android.veepn.annual.2"), asked)
        // The activation's refusal is told; no licence key is written, no expiry kept.
        until { compose.onAllNodes(hasText(LicenceServer.REFUSED, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(File(app.applicationInfo.dataDir, "brarilia/hbedv.key").exists())
        assertEquals(null, runBlocking { shield.observeExpiry().first() })
        // With every device slot taken, the screen's out-of-slots dialog's device action asks support about them.
        runBlocking { shield.saveShieldSlot(Slot(isAvailable = false, used = 3, total = 3)) }
        tap(text(R.string.vpn_out_of_slots_manage_devices))
        mailsSupport(R.string.out_of_slots_support_title, R.string.out_of_slots_support_subtitle)
    }

    @Test
    fun aScanStoppedFromTheScanningScreenEndsAsStopped() {
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        File(Environment.getExternalStorageDirectory(), "invoice.com")
            .writeText("X5O!P%@AP[4\\PZX54(P^)7CC)7}\$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!\$H+H*")

        openAntivirus(AntivirusDestination.FIRST_SCAN)
        var started: Intent? = null
        until { started = started ?: generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == ScanService::class.java.name }; started != null }
        val stop = text(R.string.cancelScanPositiveButton)
        tap(stop)
        shows(text(R.string.cancelScanTitle))
        compose.onAllNodes(hasText(stop).and(hasClickAction())).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        until { runBlocking { appKoin().get<AntivirusGateway>().observeScanState().first() } == ScanState.STOPPING }
        createService(ScanService::class.java, started).startCommand(0, 1)

        shows(text(R.string.scan_stopped_title))
    }

    @Test
    fun aStopConfirmedAfterTheScanEndedLeavesItEnded() {
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        openAntivirus(AntivirusDestination.FIRST_SCAN)
        val stop = text(R.string.cancelScanPositiveButton)
        tap(stop)
        shows(text(R.string.cancelScanTitle))
        // The scan ends while the dialog is open.
        val gateway = appKoin().get<AntivirusGateway>()
        runBlocking { gateway.saveScanState(ScanState.COMPLETED) }
        shows(text(R.string.no_threats_found_title))
        compose.onAllNodes(hasText(stop).and(hasClickAction())).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        compose.waitForIdle()
        assertEquals(ScanState.COMPLETED, runBlocking { gateway.observeScanState().first() })
    }

    @Test
    fun theScanningScreensPlateShowsTheThreatsFoundAndOpensTheirList() {
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        // A threat that a scan found in a file (stored in the threats list).
        val file = File(app.filesDir, "infected.apk").apply { writeText("x") }
        runBlocking { appKoin().get<AntivirusGateway>().addScannedFile(ScannedFileData(7, FileType.FILE, "infected.apk", file.path, arrayListOf(MalwareInfo("EICAR-Test")), 1, 0)) }

        openAntivirus(AntivirusDestination.FIRST_SCAN)
        shows(app.getString(R.string.threatsDetectedTitle, "1"))
        tap(text(R.string.text_reomve_virus))
        shows("EICAR-Test")
    }

    @Test
    fun aFullScanThatFoundNothingShowsTheFilesItScanned() {
        // The stored result of a full scan without threats: 1234 files and 56 apps scanned.
        val result = """{"status":"COMPLETED","isFullDeviceScan":true,"scanFinishedTime":0,"scannedApksCount":56,"threatsCount":0,"scanProgress":100.0,"scannedFilesCount":1234}"""
            .fromJson(LastScanResult::class.java)!!
        runBlocking { appKoin().get<AntivirusGateway>().saveLastScanResult(result) }
        openAntivirus(AntivirusDestination.ANTIVIRUS_SCAN_SETTINGS)
        shows(text(R.string.no_threats_found_title))
        shows("1234")
    }

    @Test
    fun theThankYouScreensContinueWithoutAStoredPlanLeavesNoLoader() {
        // No shield plan stored: the licence check has no plan to activate.
        openAntivirus(AntivirusDestination.ANTIVIRUS_TAKE_SLOT)
        tap(text(R.string.antivirus_thank_you_button))
        until { compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun whileTheAntivirusIsOnItsBannerOverTheOtherScreensOpensIt() {
        deviceOnline(app, server)
        // The antivirus is off at the start: no banner.
        runBlocking { appKoin().get<AntivirusGateway>().saveScanState(ScanState.DISABLE) }
        startActivity(MainActivity::class.java)
        tap(text(R.string.introSecondAction))
        tap(text(R.string.paywall_blur_button))
        tap(text(R.string.bottom_bar_products))
        shows(text(R.string.products_antivirus_title))
        assertTrue(compose.onAllNodes(hasText(text(R.string.banner_title))).fetchSemanticsNodes().isEmpty())

        // A scan starts (real-time protection's): the banner shows over the products tab and opens the antivirus.
        runBlocking { appKoin().get<AntivirusGateway>().saveScanState(ScanState.SCANNING) }
        shows(text(R.string.banner_title))
        tap(text(R.string.banner_action))
        shows(text(R.string.antivirus_bundle_plan_title))
    }
}
