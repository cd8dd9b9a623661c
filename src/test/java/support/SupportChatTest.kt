package support

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ralvidor.connect.R
import com.ralvidor.connect.VeepnApplication
import java.time.Duration
import network.rest.RestSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.ScreenRule
import testing.startActivity
import zendesk.messaging.android.internal.conversationscreen.ConversationComposeActivity

/**
 * The support chat from the help screen's contact (the settings root's Help row, in the root NavHost,
 * under the Application's modules): the conversation screen opens, keeps what the user sends on the
 * backend replacement, shows it with its state (not sent while the service is out of reach), and
 * shows it again when opened anew.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SupportChatTest {
    private val app = ApplicationProvider.getApplicationContext<VeepnApplication>()

    @get:Rule
    val compose = ScreenRule()

    private fun shows(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun helpsContactOpensTheConversationWhichKeepsWhatIsSentWithItsState() {
        compose.openSettingsRoot()
        compose.shows(app.getString(R.string.help))
        compose.onAllNodes(hasText(app.getString(R.string.help)).and(hasClickAction()))[0].performClick()
        compose.shows(app.getString(R.string.contact_us))
        compose.onAllNodes(hasText(app.getString(R.string.contact_us)).and(hasClickAction()))[0].performClick()
        compose.until { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ConversationComposeActivity::class.java.name, intent.component!!.className)

        val first = Robolectric.buildActivity(ConversationComposeActivity::class.java, intent).setup()
        try {
            val activity = first.get()
            compose.until { activity.findViewById<EditText?>(R.id.zuia_text_field) != null }
            val field = activity.findViewById<EditText>(R.id.zuia_text_field)!!
            val send = activity.findViewById<ImageButton>(R.id.zuia_send_button)!!
            // Blank text shows no send button; sent from the focused field, it is not sent.
            field.setText("   ")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            assertEquals(View.GONE, send.visibility)
            field.requestFocus()
            compose.until { send.visibility == View.VISIBLE }
            send.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            assertTrue(!shows(app.getString(R.string.zuia_message_status_sending)) && !shows(app.getString(R.string.zuia_message_status_sent)))
            field.setText("My VPN does not connect ")
            compose.until { send.visibility == View.VISIBLE }
            send.performClick()
            compose.until { shows("My VPN does not connect") && shows(app.getString(R.string.zuia_message_status_sent)) }
            // The tapped back button ends the screen.
            compose.onAllNodes(hasContentDescription(app.getString(R.string.zuia_back_button_description)))[0].performClick()
            assertTrue(first.get().isFinishing)
        } finally {
            first.pause().stop().destroy()
        }
        compose.until { !shows("My VPN does not connect") }

        // Opened anew, the conversation comes from the backend replacement with the message sent.
        val second = Robolectric.buildActivity(ConversationComposeActivity::class.java, intent).setup()
        try {
            compose.until { shows("My VPN does not connect") && shows(app.getString(R.string.zuia_message_status_sent)) }
            // With the service out of reach, a message shows as not sent.
            RestSettings.baseUrl = "http://127.0.0.1:1"
            second.get().findViewById<EditText>(R.id.zuia_text_field)!!.setText("Still there?")
            second.get().findViewById<ImageButton>(R.id.zuia_send_button)!!.performClick()
            compose.until { shows("Still there?") && shows(app.getString(R.string.zuia_message_status_failed)) }
        } finally {
            second.pause().stop().destroy()
        }
    }

    @Test
    fun withoutAMessagingIdTheConversationScreenEndsWithoutAScreen() {
        compose.underApp()
        assertTrue(startActivity(ConversationComposeActivity::class.java, Intent(app, ConversationComposeActivity::class.java)).isFinishing)
    }
}
