package settings

import androidx.compose.runtime.Composable
import com.constant.NavigationType

/** The settings screen, drawn for the tab or flow that opens it. */
interface SettingsUiApi {
    @Composable
    fun SettingsScreen(navigationType: NavigationType)
}
