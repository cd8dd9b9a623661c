package app.theme3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsApi
import app.theme.AppThemeGateway
import app.theme2.AppTheme
import app.theme2.ThemeId
import analytics.AnalyticsProvider
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import themes.DefaultAppTheme

/**
 * Holds the current theme and the selectable themes as state and forwards theme choices to the
 * gateway and to analytics.
 */
class ThemeViewModel(
    private val themeGateway: AppThemeGateway,
    private val analyticsApi: AnalyticsApi
) : ViewModel() {
    /**
     * Eagerly starts collecting when the view model is created, so the theme is current before any
     * UI subscribes; the default theme is shown until the first emission.
     */
    val themeState = themeGateway.observeTheme().stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = DefaultAppTheme()
    )

    /**
     * Null means the choices have not arrived yet, not that there are none.
     */
    val themeChoices = themeGateway.observeThemeChoices().stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = null
    )

    fun setDarkModeEnabled(isEnabled: Boolean) {
        viewModelScope.launch {
            themeGateway.setDarkModeEnabled(isEnabled)
        }
    }

    fun trackThemeSelection(theme: String) {
        // The user property and the click event go to different providers.
        analyticsApi.tracker().setUserProperty("theme", theme, arrayOf(AnalyticsProvider.AMPLITUDE))
        analyticsApi.tracker().track("theme_item_clicked", AnalyticsProvider.KINESIS)
    }

    fun selectTheme(appTheme: ThemeId) {
        viewModelScope.launch {
            themeGateway.setAppTheme(AppTheme(id = appTheme))
        }
    }

    // MainActivity's names for the same state and choice.
    fun palette() = themeState

    fun isSystemTheme() = themeChoices

    fun setThemeMode(mode: ThemeId) = selectTheme(mode)
}
