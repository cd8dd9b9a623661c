package settings.themeselector

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.f
import androidx.compose.foundation.layout.h
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.compose.view.Toolbar
import app.constants.ConstantsImpl
import app.constants.ConstantsProvider
import app.constants.DefaultDialogModifier
import app.navigation2.FeatureNavigatorViewModel
import app.res.ResourceIds
import app.theme2.ThemeId
import app.theme3.ThemeViewModel
import app.theme4.Dimens
import app.ui.interactive.InteractiveElements
import layout.d
import locals.AppLocals
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import theme.AppTheme

/**
 * Stateful entry point. It reads the theme choice from the view model and turns clicks into view
 * model calls, so ThemeSelectorInternal stays stateless.
 */
@Composable
fun ThemeSelectorScreen(
    themeViewModel: ThemeViewModel = koinViewModel(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
) {
    // Collection pauses while the lifecycle is below STARTED.
    val themeChoice by themeViewModel.themeChoices.collectAsStateWithLifecycle()

    ThemeSelectorInternal(
        autoThemeValue = themeChoice,
        theme = AppLocals.localTheme().current,
        toolbarAction = { navigator.canNavigate() },
        onAutoThemeClick = {
            themeViewModel.setDarkModeEnabled(enabled = true)
            themeViewModel.trackThemeSelection(theme = "auto")
        },
        onThemeChooseAction = {
            when (it) {
                // Each explicit choice first turns auto mode off, so the auto row loses its tick.
                // Tracking labels differ from the enum names: NIGHT is sent as "Dark" and OLD as
                // "Classic".
                ThemeId.LIGHT -> {
                    themeViewModel.trackThemeSelection(theme = "Light")
                    themeViewModel.setDarkModeEnabled(enabled = false)
                    themeViewModel.selectTheme(ThemeId.LIGHT)
                }
                ThemeId.NIGHT -> {
                    themeViewModel.trackThemeSelection(theme = "Dark")
                    themeViewModel.setDarkModeEnabled(enabled = false)
                    themeViewModel.selectTheme(ThemeId.NIGHT)
                }
                ThemeId.OLD -> {
                    themeViewModel.trackThemeSelection(theme = "Classic")
                    themeViewModel.setDarkModeEnabled(enabled = false)
                    themeViewModel.selectTheme(ThemeId.OLD)
                }
            }
        }
    )

}

/**
 * Stateless. A null autoThemeValue shows the auto row unticked. Explicit rows tick only when
 * autoThemeValue is exactly false, so with null no row is ticked.
 */
@Composable
fun ThemeSelectorInternal(
    autoThemeValue: Boolean?,
    theme: AppTheme,
    toolbarAction: () -> Unit,
    onAutoThemeClick: () -> Unit,
    onThemeChooseAction: (ThemeId) -> Unit
) {
    Column(
        modifier = Modifier
            .f()
            .background(colorResource(theme.backgroundColor()))
            .d()
    ) {
        Toolbar(
            theme = theme,
            title = stringResource(ResourceIds.themeSelectorTitle),
            titleColor = colorResource(theme.backgroundColor()),
            toolbarAction = toolbarAction
        )
        Surface(
            shape = RoundedCornerShape(Dimens.cornerRadius()),
            color = colorResource(theme.surfaceColor()),
            modifier = Modifier
                .h()
                .padding(Dimens.defaultPadding()),
        ) {
            Column(modifier = Modifier.background(color = colorResource(theme.surfaceColor()))) {
                // Following the system theme is only offered from API 29 on
                if (Build.VERSION.SDK_INT >= 29) {
                    InteractiveElements.SelectableItem(
                        label = stringResource(ResourceIds.autoTheme),
                        checked = autoThemeValue ?: false,
                        modifier = Modifier.padding(start = Dimens.defaultPadding()),
                        showTick = true,
                        theme = theme,
                        action = { onAutoThemeClick() }
                    )
                }
                // The ticked row comes from the runtime type of theme. For example, a
                // ConstantsImpl theme with autoThemeValue false ticks only the night row.
                InteractiveElements.SelectableItem(
                    label = stringResource(ResourceIds.lightTheme),
                    checked = theme is DefaultDialogModifier && autoThemeValue == false,
                    modifier = Modifier.padding(start = Dimens.defaultPadding()),
                    showTick = true,
                    theme = theme,
                    action = { onThemeChooseAction(ThemeId.LIGHT) }
                )
                InteractiveElements.SelectableItem(
                    label = stringResource(ResourceIds.nightTheme),
                    checked = theme is ConstantsImpl && autoThemeValue == false,
                    modifier = Modifier.padding(start = Dimens.defaultPadding()),
                    showTick = true,
                    theme = theme,
                    action = { onThemeChooseAction(ThemeId.NIGHT) }
                )
                InteractiveElements.SelectableItem(
                    label = stringResource(ResourceIds.classicTheme),
                    checked = theme is ConstantsProvider && autoThemeValue == false,
                    modifier = Modifier.padding(start = Dimens.defaultPadding()),
                    showSwitch = false,
                    theme = theme,
                    action = { onThemeChooseAction(ThemeId.OLD) }
                )
            }
        }
    }
}
