package app.dialog

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppDialogTest {

    private val composeRule = createComposeRule()

    // The compose rule's host activity is a library one, so it is registered before it starts.
    @get:Rule
    val rules: TestRule = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<android.content.Context>()
            shadowOf(context.packageManager)
                .addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        }
    }).around(composeRule)

    @Test
    fun theStateOpensClosesAndPicksTheDialog() {
        val taps = mutableListOf<String>()
        var state by mutableStateOf(DialogState(show = false, title = "Custom title"))
        composeRule.setContent { AppDialog(state) }
        composeRule.onNodeWithText("Custom title").assertDoesNotExist()

        // Open: a custom state with no negative action is the one-button dialog.
        state = state.copy(show = true, message = "Body", positiveButtonText = "Fine",
            onPositiveAction = { taps += "fine" })
        composeRule.onNodeWithText("Body").assertExists()
        composeRule.onNodeWithText("Fine").performClick()

        // The type picks the dialog; a let-guarded type without a negative action draws none.
        state = DialogState(show = true, dialogType = DialogType.RESET_SETTINGS, onPositiveAction = { taps += "reset" })
        composeRule.onNodeWithText("Reset settings").assertDoesNotExist()
        state = state.copy(onNegativeAction = { taps += "cancel" })
        composeRule.onNodeWithText("Custom title").assertDoesNotExist()
        composeRule.onNodeWithText("Reset").performClick()
        composeRule.onNodeWithText("Cancel").performClick()

        // Close.
        state = DialogState.createDefault()
        composeRule.onNodeWithText("Reset settings").assertDoesNotExist()
        assertEquals(listOf("fine", "reset", "cancel"), taps)
    }
}
