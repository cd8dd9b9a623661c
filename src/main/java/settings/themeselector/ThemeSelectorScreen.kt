/*
 * Renders the theme picker and turns taps into theme changes. ThemeSelectorScreen takes a
 * ThemeViewModel and the navigator qualified as root from Koin, and collects the view model's
 * themeChoices while the lifecycle is at least started. It reads the current AppTheme from
 * AppLocals. ThemeSelectorInternal holds no state: it only draws rows from those two values and
 * reports taps back through callbacks. Which row is ticked therefore follows the collected flag
 * and the theme's runtime type, not the tap itself.
 */
package settings.themeselector

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.compose.view.Toolbar
import app.navigation2.FeatureNavigatorViewModel
import app.res.ResourceIds
import app.theme2.ThemeId
import app.theme3.ThemeViewModel
import app.theme4.Dimens
import app.ui.interactive.SelectableItem
import locals.AppLocals
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import theme.AppTheme
import themes.LightTheme
import themes.NightTheme
import themes.OldTheme

@Composable
fun ThemeSelectorScreen(
    themeViewModel: ThemeViewModel = koinViewModel(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
) {
    // Passed on as autoThemeValue: true means follow the system, false means a fixed theme, and
    // null ticks no row at all.
    val themeChoice by themeViewModel.themeChoices.collectAsStateWithLifecycle()

    ThemeSelectorInternal(
        autoThemeValue = themeChoice,
        theme = AppLocals.localTheme().current,
        toolbarAction = { navigator.canNavigate() },
        onAutoThemeClick = {
            themeViewModel.setDarkModeEnabled(isEnabled = true)
            themeViewModel.trackThemeSelection(theme = "auto")
        },
        onThemeChooseAction = {
            when (it) {
                // Each fixed choice records its label, then switches auto mode off, then selects
                // the theme. The tracked labels differ from the enum names; for example
                // ThemeId.NIGHT is tracked as Dark and ThemeId.OLD as Classic.
                ThemeId.LIGHT -> {
                    themeViewModel.trackThemeSelection(theme = "Light")
                    themeViewModel.setDarkModeEnabled(isEnabled = false)
                    themeViewModel.selectTheme(ThemeId.LIGHT)
                }
                ThemeId.NIGHT -> {
                    themeViewModel.trackThemeSelection(theme = "Dark")
                    themeViewModel.setDarkModeEnabled(isEnabled = false)
                    themeViewModel.selectTheme(ThemeId.NIGHT)
                }
                ThemeId.OLD -> {
                    themeViewModel.trackThemeSelection(theme = "Classic")
                    themeViewModel.setDarkModeEnabled(isEnabled = false)
                    themeViewModel.selectTheme(ThemeId.OLD)
                }
            }
        }
    )

}

@Composable
fun ThemeSelectorInternal(
    autoThemeValue: Boolean?,
    theme: AppTheme,
    toolbarAction: () -> Unit,
    onAutoThemeClick: () -> Unit,
    onThemeChooseAction: (ThemeId) -> Unit
) {
    // The full-screen column sits on the theme background and is padded so its content clears the
    // status and navigation bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColor()))
            .systemBarsPadding()
    ) {
        // Uses the same background colour as the column so the toolbar blends in; taps call
        // toolbarAction.
        Toolbar(
            theme = theme,
            title = stringResource(ResourceIds.themeSelectorTitle),
            color = colorResource(theme.backgroundColor()),
            onClickAction = toolbarAction
        )
        // Groups the rows in one rounded card, inset by the default padding on every side.
        Surface(
            shape = RoundedCornerShape(Dimens.cornerRadius()),
            color = colorResource(theme.surfaceColor()),
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.defaultPadding()),
        ) {
            // Paints the surface colour again inside the Surface so the rows sit on it.
            Column(modifier = Modifier.background(color = colorResource(theme.surfaceColor()))) {
                // Following the system theme is only offered from API 29 on
                if (Build.VERSION.SDK_INT >= 29) {
                    // A null autoThemeValue shows unchecked here. Tapping always calls
                    // onAutoThemeClick, even when the row is already checked.
                    SelectableItem(
                        label = stringResource(ResourceIds.autoTheme),
                        checked = autoThemeValue ?: false,
                        modifier = Modifier.padding(start = Dimens.defaultPadding()),
                        showTick = true,
                        theme = theme,
                        action = { onAutoThemeClick() }
                    )
                }
                // The ticked row comes from the runtime type of theme. For example, a
                // NightTheme with autoThemeValue false ticks only the night row.
                SelectableItem(
                    label = stringResource(ResourceIds.lightTheme),
                    checked = theme is LightTheme && autoThemeValue == false,
                    modifier = Modifier.padding(start = Dimens.defaultPadding()),
                    showTick = true,
                    theme = theme,
                    action = { onThemeChooseAction(ThemeId.LIGHT) }
                )
                // Theme rows need autoThemeValue to be exactly false, so with null or true none of
                // them is ticked. Below API 29, where the auto row is hidden, a true value leaves
                // every row unticked.
                SelectableItem(
                    label = stringResource(ResourceIds.nightTheme),
                    checked = theme is NightTheme && autoThemeValue == false,
                    modifier = Modifier.padding(start = Dimens.defaultPadding()),
                    showTick = true,
                    theme = theme,
                    action = { onThemeChooseAction(ThemeId.NIGHT) }
                )
                // Unlike the other two rows, this one passes showSwitch = false instead of
                // showTick = true, leaving showTick at whatever SelectableItem sets by default.
                SelectableItem(
                    label = stringResource(ResourceIds.classicTheme),
                    checked = theme is OldTheme && autoThemeValue == false,
                    modifier = Modifier.padding(start = Dimens.defaultPadding()),
                    showSwitch = false,
                    theme = theme,
                    action = { onThemeChooseAction(ThemeId.OLD) }
                )
            }
        }
    }
}
