package support

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import com.ralvidor.connect.MainActivity
import com.ralvidor.connect.R
import com.ralvidor.connect.VeepnApplication
import java.time.Duration
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer
import testing.appKoin
import testing.deviceOnline
import testing.startActivity
import testing.stopApp
import zendesk.messaging.android.internal.conversationscreen.ConversationComposeActivity

/** From the program's start (intro, first paywall's "Continue with limits"), the main screen's support action opens the support conversation. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainSupportActionTest {
    private val app = ApplicationProvider.getApplicationContext<VeepnApplication>()
    private val server = BackendServer(0)

    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = stopApp(server)

    private fun until(condition: () -> Boolean) = compose.waitUntil(60_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        condition()
    }

    private fun tap(text: String) {
        until { compose.onAllNodes(hasText(text).and(hasClickAction())).fetchSemanticsNodes().isNotEmpty() }
        // The action taken, as the row may lie below the fold.
        compose.onAllNodes(hasText(text).and(hasClickAction()))[0].performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test
    fun theSupportActionOpensTheConversation() {
        deviceOnline(app, server)
        appKoin()
        startActivity(MainActivity::class.java)
        tap(app.getString(R.string.introSecondAction))
        tap(app.getString(R.string.paywall_blur_button))
        tap(app.getString(R.string.main_support))
        until { generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == ConversationComposeActivity::class.java.name } }
    }
}
