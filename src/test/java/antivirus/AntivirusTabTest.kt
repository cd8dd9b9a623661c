package antivirus

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import bottombar.ProductsNavigationApi
import com.obvivik.service.ScanService
import com.ralvidor.connect.VeepnApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.ScreenRule

/** The products tab's antivirus route under the Application's modules: the tab's holder opens the start screen that the plan's state chose. */
@RunWith(RobolectricTestRunner::class)
class AntivirusTabTest {
    @get:Rule
    val rule = ScreenRule()
    private val context = ApplicationProvider.getApplicationContext<VeepnApplication>()

    private fun openAntivirus(destination: AntivirusDestination): Intent? {
        val koin = rule.underApp()
        runBlocking { koin.get<AntivirusGateway>().saveAntivirusDestination(destination) }
        rule.setRootContent()
        rule.runOnIdle { rule.navController.navigate(koin.get<ProductsNavigationApi>().antivirusRoute().route()) }
        var started: Intent? = null
        rule.waitUntil(20_000) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            started = started ?: shadowOf(context).nextStartedService
            started != null
        }
        return started
    }

    @Test
    fun aPlanOnItsFirstScanStartsTheScan() {
        assertEquals(ScanService::class.java.name, openAntivirus(AntivirusDestination.FIRST_SCAN)!!.component!!.className)
    }
}
