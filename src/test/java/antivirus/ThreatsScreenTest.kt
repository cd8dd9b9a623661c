/*
 * Drives the threats screen through ScreenRule with the application's Koin graph. The test stores
 * one found threat through the gateway and sets the root content. It then navigates to the
 * remove-virus route, taps the file's entry and confirms with OK. It ends by waiting until both
 * the stored list and the screen have lost the threat and the file is gone from disk.
 */
package antivirus

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import antivirusapi.AntivirusRootNavigationApi
import app.scan.FileType
import com.obvivik.api.model.ScannedFileData
import com.ralvidor.connect.R
import com.ralvidor.connect.VeepnApplication
import com.brarilia_api.MalwareInfo
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.app.AppOpsManager
import android.os.Looper
import org.robolectric.shadows.ShadowEnvironment
import testing.ScreenRule

/** The threats screen in the root NavHost, under the Application's modules: a found file's threat removed from the list. */
@RunWith(RobolectricTestRunner::class)
class ThreatsScreenTest {
    @get:Rule
    val rule = ScreenRule()
    private val context = ApplicationProvider.getApplicationContext<VeepnApplication>()

    @Test
    fun aThreatTappedAndConfirmedIsDeletedAndLeavesTheList() {
        val koin = rule.underApp()
        // The user has given the app access to all files.
        ShadowEnvironment.addExternalDir("storage")
        shadowOf(context.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, context.applicationInfo.uid, context.packageName, AppOpsManager.MODE_ALLOWED)
        // A real file, so the test can check afterwards that confirming deleted it from disk.
        val file = File(context.filesDir, "infected.apk").apply { writeText("x") }
        val gateway = koin.get<AntivirusGateway>()
        // The malware name "EICAR-Test" is the text the test later finds on the screen and waits
        // to disappear.
        runBlocking { gateway.addScannedFile(ScannedFileData(7, FileType.FILE, "infected.apk", file.path, arrayListOf(MalwareInfo("EICAR-Test")), 1, 0)) }
        rule.setRootContent()
        // runOnIdle runs the navigation on the UI thread once composition has settled after
        // setRootContent.
        rule.runOnIdle { rule.navController.navigate(koin.get<AntivirusRootNavigationApi>().removeVirusRoute().route()) }

        rule.shows("EICAR-Test")
        // Matching both the text and a click action taps the entry itself, not some other node
        // that shows the same name.
        rule.onNode(hasText("infected.apk").and(hasClickAction()), useUnmergedTree = false).performClick()
        val ok = context.getString(R.string.ok)
        rule.shows(ok)
        rule.onNode(hasText(ok).and(hasClickAction())).performClick()

        // Waits up to 20 seconds, idling the main looper on each check, until the gateway's list
        // is empty and no node still shows the malware name.
        rule.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            runBlocking { gateway.observeScannedFiles().first().isEmpty() } && rule.onAllNodes(hasText("EICAR-Test")).fetchSemanticsNodes().isEmpty() }
        assertFalse(file.exists())
    }
}
