/*
 * Draws a scrolling debug screen: a toolbar, a Fetch button, then each item from the view model as
 * a title over one selectable row per value. The list is read from `viewModel.getItems()` each
 * time the function composes, and the screen keeps no state of its own besides the scroll
 * position. Button taps and row taps go straight back to the view model.
 */
package app.debug.cloaking

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import app.compose.view.Toolbar
import app.navigation2.FeatureNavigatorViewModel
import app.res.ResourceIds
import app.theme4.Dimens
import app.ui.interactive.InteractiveElements
import app.ui.interactive.RectangularButton
import locals.LocalAppTheme
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import theme.AppTheme

/**
 * The panel's remote-config experiments (written from the view model's calls): each experiment with
 * its values, the picked one marked; a tap picks a value, and "Fetch" writes the experiments again.
 */
@Composable
fun CloakingScreen(
    navigator: FeatureNavigatorViewModel = koinInject(named("root")),
    theme: AppTheme = LocalAppTheme.current,
    viewModel: DebugPanelViewModel = koinViewModel(),
) {
    // The modifier order matters. The background is applied before the system-bar insets, so it
    // also fills behind the bars. The horizontal padding comes after `verticalScroll`, so it pads
    // the content inside the scrolled area.
    Column(
        Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColorRes()))
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Dimens.screenHorizontalPadding)
    ) {
        // The toolbar's trailing block goes to the navigator injected under the "root" qualifier.
        Toolbar(theme, title = stringResource(ResourceIds.remoteConfigsTitle)) { navigator.canNavigate() }
        // The tap only calls the view model; this screen does not wait for or show the fetch's
        // outcome.
        RectangularButton(text = "Fetch", theme) { viewModel.fetchCloakingConfigs() }
        // The spacer comes before every item, the first included, which leaves a gap under the
        // button.
        viewModel.getItems().forEach { config ->
            Spacer(Modifier.height(Dimens.itemSpacing))
            Text(config.title, color = colorResource(theme.getTextColor()))
            // A row is marked when its value equals `config.selected`. If no value matches, no row
            // is marked; if equal values repeat, each of them is marked.
            config.getAllValues().forEach { value ->
                InteractiveElements.textAndRadioButtonPlate(value, config.selected == value, theme = theme) {
                    // The view model is told which item changed by its title, not by its position
                    // in the list.
                    viewModel.updateItem(config.title, value)
                }
            }
        }
    }
}
