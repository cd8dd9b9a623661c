/*
 * Drives AppDialog from one Compose state, whose every assignment recomposes the dialog. The
 * dialog goes from hidden, to a custom one-button dialog, to a typed dialog, and back to the
 * default state that closes it. Each button's action adds a word to a list, so the order of the
 * actions run can be checked at the end.
 */
package app.dialog

import testing.ScreenRule
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppDialogTest {

    @get:Rule
    val composeRule = ScreenRule()

    @Test
    fun theStateOpensClosesAndPicksTheDialog() {
        val taps = mutableListOf<String>()
        // Backing the state with mutableStateOf lets each later assignment redraw the content set
        // below without another setContent.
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
        // RESET_SETTINGS with no negative action draws nothing with the "Reset settings" text.
        composeRule.onNodeWithText("Reset settings").assertDoesNotExist()
        state = state.copy(onNegativeAction = { taps += "cancel" })
        // Once a dialog type is set, the custom title from the first state is not shown.
        composeRule.onNodeWithText("Custom title").assertDoesNotExist()
        composeRule.onNodeWithText("Reset").performClick()
        composeRule.onNodeWithText("Cancel").performClick()

        // Close.
        state = DialogState.createDefault()
        composeRule.onNodeWithText("Reset settings").assertDoesNotExist()
        // Each tap ran only its own button's action, once and in tap order.
        assertEquals(listOf("fine", "reset", "cancel"), taps)
    }

    @Test
    fun theCreateAccountButtonRunsThePositiveAction() {
        val taps = mutableListOf<String>()
        composeRule.setContent {
            AppDialog(DialogState(show = true, dialogType = DialogType.CREATE_ACCOUNT,
                onPositiveAction = { taps += "create" }, onDismissAction = { taps += "dismiss" }))
        }
        composeRule.onNodeWithText("Create account").performClick()
        // Tapping the button runs only the positive action; the dismiss action is not called.
        assertEquals(listOf("create"), taps)
    }
}
