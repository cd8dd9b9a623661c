/*
 * Drives the app from MainActivity past the intro and the first paywall to the main screen. It
 * then taps the support action and waits until the conversation screen is among the started
 * activities.
 */
package support

import com.ralvidor.connect.MainActivity
import com.ralvidor.connect.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.appKoin
import testing.deviceOnline
import testing.startActivity
import testing.AppStartTest
import zendesk.messaging.android.internal.conversationscreen.ConversationComposeActivity

/** From the program's start (intro, first paywall's "Continue with limits"), the main screen's support action opens the support conversation. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainSupportActionTest : AppStartTest() {
    @Test
    fun theSupportActionOpensTheConversation() {
        // Points the REST layer at the backend replacement before Koin is read and the activity
        // starts.
        deviceOnline(app, server)
        appKoin()
        startActivity(MainActivity::class.java)
        tap(text(R.string.introSecondAction))
        tap(text(R.string.paywall_blur_button))
        tap(text(R.string.main_support))
        // Each poll drains every started-activity intent, so the wait ends once any of them names
        // the conversation screen.
        until { generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == ConversationComposeActivity::class.java.name } }
    }
}
