package support

import androidx.test.core.app.ApplicationProvider
import com.ralvidor.connect.R
import com.ralvidor.connect.VeepnApplication
import guide.HelpCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.ScreenRule

/**
 * The help screen's FAQ (the settings root's Help row, under the Application's modules) opens the
 * help centre, which lists the articles of the backend replacement's data file and opens one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HelpCenterTest {
    private val app = ApplicationProvider.getApplicationContext<VeepnApplication>()

    @get:Rule
    val compose = ScreenRule()

    @Test
    fun theFaqOpensTheHelpCentreWhichListsTheArticlesAndOpensOne() {
        compose.openSettingsRoot()
        compose.tap(app.getString(R.string.help))
        compose.tap(app.getString(R.string.faq))
        compose.until { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(HelpCenterActivity::class.java.name, intent.component!!.className)

        val helpCentre = Robolectric.buildActivity(HelpCenterActivity::class.java, intent).setup()
        try {
            compose.shows("How do I connect?")
            compose.shows("How do I restore my purchase?")
            compose.tap("Why is my connection slow?")
            compose.shows("Try another location closer to you, or switch the protocol in the settings.")
            // Back leaves the article for the list.
            helpCentre.get().onBackPressedDispatcher.onBackPressed()
            compose.shows("How do I connect?")
        } finally {
            helpCentre.pause().stop().destroy()
        }
    }
}
