/*
 * Shows a full-screen list with one row per AfLinkOption entry, each row holding the entry's name
 * and a switch. The switch is checked only when the entry's ordinal equals the index collected
 * from the view model, so at most one row shows as on. Any switch change sends that row's ordinal
 * back to the view model, which stores it and re-emits it to redraw the list.
 */
package bi

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import colors.AppColors
import app.theme4.AppDefaultSwitch
import components.screenPadding
import modifiers.appBackground
import ni.AfLinkOption
import org.koin.androidx.compose.koinViewModel
import app.res.ResourceIds
import theme.LocalAppColors
import unnamed.captionMediumLText
import view.toolbar

@Composable
fun AfLinkScreen(colors: AppColors = LocalAppColors.current, viewModel: AfLinkViewModel = koinViewModel()) {
    // Until the gateway emits, this reads the view model's initial 0, so the first entry shows as
    // selected.
    val currentIndex by viewModel.getUiState().collectAsStateWithLifecycle()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .appBackground(colors.background)
            .statusBarsPadding()
            .padding(screenPadding)
    ) {
        // Back presses do nothing on this screen.
        toolbar(colors, stringResource(ResourceIds.afLinkTitle), showDivider = false, onBack = {})

        Spacer(Modifier.height(20.dp))

        val items = AfLinkOption.entries
        items.forEach { option ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                captionMediumLText(option.name, colorResource(colors.textColorRes), modifier = Modifier.weight(1f))
                // The new checked value is ignored, so switching off a checked row sends its own
                // ordinal again and it stays selected.
                AppDefaultSwitch(
                    checked = option.ordinal == currentIndex,
                    colors,
                    onCheckedChange = {
                        viewModel.selectIndex(option.ordinal)
                    }
                )
            }
        }
    }
}
