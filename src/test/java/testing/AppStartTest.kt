package testing

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.ralvidor.connect.MainActivity
import com.ralvidor.connect.R
import com.ralvidor.connect.VeepnApplication
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/**
 * A test from the program's start under the Application's modules, on the activities that it starts
 * ([startActivity]), with the backend replacement [server]; the test ends as [stopApp] ends it. The
 * waits run the app's work posted to the main looper and move its clock on.
 */
abstract class AppStartTest {
    protected val app: VeepnApplication = ApplicationProvider.getApplicationContext()
    protected val server = BackendServer(0)

    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    open fun tearDown() = stopApp(server)

    protected fun text(id: Int) = app.getString(id)

    /** Waits up to a minute until [condition] holds. */
    protected open fun until(condition: () -> Boolean) = compose.waitUntil(60_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        condition()
    }

    /** Waits until [text] shows. */
    protected fun shows(text: String) = until { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Taps the first clickable node with [text] once it shows, scrolled into view where it lies in a scrolling list. */
    protected fun tap(text: String) {
        shows(text)
        compose.onAllNodes(hasText(text).and(hasClickAction()))[0].apply { runCatching { performScrollTo() } }.performClick()
    }

    /** Waits for the e-mail to support handed to the mail app, and checks its subject [title] and text [message]. */
    protected fun mailsSupport(title: Int, message: Int) {
        var mail: Intent? = null
        until { mail = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_SENDTO }; mail != null }
        assertEquals(listOf(text(R.string.support_email), text(title), text(message)),
            listOf(mail!!.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single(), mail!!.getStringExtra(Intent.EXTRA_SUBJECT), mail!!.getStringExtra(Intent.EXTRA_TEXT)))
    }

    /** From the program's start (device online), past the intro and its paywall, a user signs up in the settings. */
    protected fun signUpInTheSettings() {
        deviceOnline(app, server)
        appKoin()
        startActivity(MainActivity::class.java)
        tap(text(R.string.introSecondAction))
        tap(text(R.string.paywall_blur_button))
        tap(text(R.string.bottom_bar_settings))
        tap(text(R.string.sign_up))
        compose.onNode(hasSetTextAction().and(hasText(text(R.string.sign_up_email_label)))).performTextInput("kim@example.com")
        compose.onNode(hasSetTextAction().and(hasText(text(R.string.sign_up_password_label)))).performTextInput("secret-pass")
        tap(text(R.string.create_account))
    }
}
