package settings.help

import android.content.ClipboardManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.children
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import androidx.test.core.app.ApplicationProvider
import com.ralvidor.connect.R
import com.ralvidor.connect.VeepnApplication
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.ScreenRule

/** The help screen from the settings root in the root NavHost (a tall screen, where its Help row shows), under the Application's modules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HelpScreenTest {
    private val app = ApplicationProvider.getApplicationContext<VeepnApplication>()

    @get:Rule
    val compose = ScreenRule()

    /** The settings root's Help row opens the help screen. */
    private fun openHelp() {
        compose.openSettingsRoot()
        compose.tap(app.getString(R.string.help))
        compose.shows(app.getString(R.string.contact_us))
    }

    /** The web view that the resumed activity shows, if any. */
    private fun webView(): WebView? {
        fun find(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }
        return ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).firstNotNullOfOrNull { find(it.window.decorView) }
    }

    @Test
    fun theTermsOpenTheirPageInTheWebView() {
        // The contact opens the support chat (support.SupportChatTest).
        openHelp()
        compose.tap(app.getString(R.string.terms_of_service))
        compose.until { webView()?.let { shadowOf(it).lastLoadedUrl } == "https://account.app.example" + app.getString(R.string.terms_url) }

    }

    @Test
    fun theVersionRowCopiesTheAppsInfo() {
        openHelp()
        compose.tap(app.getString(R.string.app_version, "3.9.0"))
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        compose.until { clipboard.hasPrimaryClip() }
        assertEquals(
            "Version: 3.9.0\nBuild Number: 40000200\nDevice: ${Build.MANUFACTURER} ${Build.MODEL}\nSubscription: No subscription",
            clipboard.primaryClip!!.getItemAt(0).text.toString(),
        )
    }
}
