package analytics

import testing.stopAppKoin
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ralvidor.connect.VeepnApplication
import app.theme3.ThemeViewModel
import java.io.File
import kinesis.KinesisGateway
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** An event that a view model tracks goes through the Application's AnalyticsApi binding to the Kinesis tracker's recorder. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val context = ApplicationProvider.getApplicationContext<VeepnApplication>()

    @After
    fun tearDown() {
        stopAppKoin()
    }

    @Test
    fun anEventTrackedByAViewModelReachesTheKinesisRecorder() {
        GlobalContext.get().get<ThemeViewModel>().trackThemeSelection("dark")

        // The device is offline here, so the recorder keeps its records.
        val records = File(context.getDir("kinesisdirectory", Context.MODE_PRIVATE), "records")
        repeat(100) { if (!records.exists() || !records.readText().contains("theme_item_clicked")) Thread.sleep(50) }
        val lines = records.readLines()
        assertTrue(lines.toString(), lines.first().contains("\"event_name\":\"session_start\""))
        assertTrue(lines.toString(), lines.any { it.contains("\"event_name\":\"theme_item_clicked\"") && it.contains("\"event_source\":\"android\"") })
        // The session's start also counts itself in the app's files, and clears the stored session_end
        // snapshot there once its record is queued (on the tracker's one-at-a-time scope, behind the
        // record's save), both off the main thread: waited for here, or they read the files after the
        // test's files are gone and a later test reports the failure.
        val sessions = GlobalContext.get().get<KinesisGateway>()
        repeat(400) {
            if (runBlocking { sessions.observeSessionNumber().first() != 2 || sessions.observeSessionEndEvent().first() == null }) Thread.sleep(25)
        }
    }
}
