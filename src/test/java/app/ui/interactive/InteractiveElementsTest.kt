/*
 * Renders Compose components under a ScreenRule and checks how they take taps. Two
 * titleCaptionIconPlate instances, one disabled, record their clicks into a list. AppDefaultSwitch
 * reports each change through onCheckedChange, and an enabled flag held in Compose state is
 * changed while the switch is on screen. Nodes are found by their text or by the toggleable
 * property.
 */
package app.ui.interactive

import testing.ScreenRule
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.theme4.AppDefaultSwitch
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import themes.NightTheme

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InteractiveElementsTest {

    @get:Rule
    val composeRule = ScreenRule()

    @Test
    fun plateTakesTapsOnlyWhileEnabled() {
        // Each plate appends its own label, so the list shows which plates ran their click action
        // and in what order.
        val taps = mutableListOf<String>()
        composeRule.setContent {
            Column {
                titleCaptionIconPlate("On", Color.Black, "", Color.Gray, Color.Gray, theme.Palette.NIGHT.icon,
                    NightTheme().secondaryTextColor, clickAction = { taps += "On" })
                titleCaptionIconPlate("Off", Color.Black, "", Color.Gray, Color.Gray, theme.Palette.NIGHT.icon,
                    NightTheme().secondaryTextColor, enabled = false, clickAction = { taps += "Off" })
            }
        }
        composeRule.onNodeWithText("On").performClick()
        // The disabled plate is still found and clicked; only its clickAction must not run, which
        // the single "On" entry checks.
        composeRule.onNodeWithText("Off").performClick()
        assertEquals(listOf("On"), taps)
    }

    @Test
    fun switchReportsTheNewValueAndAGivenEnabledFlagWins() {
        val changes = mutableListOf<Boolean>()
        // Held in Compose state, so a later write recomposes the switch; while it is null the
        // first click is still delivered.
        var enabled by mutableStateOf<Boolean?>(null)
        composeRule.setContent {
            AppDefaultSwitch(checked = false, theme = NightTheme(), enabled = enabled, onCheckedChange = { changes += it })
        }
        composeRule.onNode(isToggleable()).performClick()
        // checked stays false as passed in, so the reported value is the toggled one, true, not a
        // stored state.
        assertEquals(listOf(true), changes)

        // Writing false recomposes the switch with the given flag, and its node must then read as
        // not enabled.
        enabled = false
        composeRule.onNode(isToggleable()).assertIsNotEnabled()
    }
}
