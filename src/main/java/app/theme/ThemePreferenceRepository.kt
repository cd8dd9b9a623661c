/*
 * Stores the auto-theme flag and the selected theme index in a PreferenceStore and exposes both as
 * flows. Reads pass through small wrapper flows: a missing auto-theme value becomes true on API 29
 * and above, a missing index falls back to the old theme, and each index is mapped to a lazily
 * created, cached theme instance. Each theme emitted by observeSelectedTheme is also written to
 * currentTheme before collectors receive it. Writes store the ThemeId ordinal, so reordering that
 * enum changes which theme a stored value maps to.
 */
package app.theme

import android.os.Build

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import app.preferences.PreferenceStore

import theme.AppTheme

import themeapi.ThemeRepository

import themes.LightTheme
import themes.NightTheme
import themes.OldTheme

import app.theme2.ThemeId
import app.theme2.AppTheme as ThemeSelection

internal class ThemePreferenceRepository(
  private val preferenceStore: PreferenceStore,
) : ThemeRepository {

  /**
   * Theme instances are created on first request and then reused, so repeated emissions of the
   * same index hand out the same object.
   */
  private var oldTheme: AppTheme? = null
  private var nightTheme: AppTheme? = null
  private var lightTheme: AppTheme? = null

  /**
   * Holds the last theme emitted to any collector of observeSelectedTheme, and stays null until
   * the first emission.
   */
  var currentTheme: AppTheme? = null

  private val selectedThemeKey = "field_selected_theme"

  private val autoThemeKey = "field_aut_theme"

  override fun observeAutoTheme(): Flow<Boolean> =
    AutoThemeFlow(preferenceStore.getBoolean(autoThemeKey))

  override suspend fun setAutoTheme(enabled: Boolean) {
    preferenceStore.putValue(autoThemeKey, enabled)
  }

  override suspend fun setSelectedTheme(theme: ThemeSelection) {
    val index = theme.id.ordinal
    preferenceStore.putValue(selectedThemeKey, index)
  }

  override fun observeSelectedTheme(): Flow<AppTheme> =
    ThemeFlow(SelectedThemeFlow(preferenceStore.getInt(selectedThemeKey)), this)

  /**
   * Any index outside the three known ordinals falls back to the old theme, matching the default
   * used when nothing is stored.
   */
  private fun selectTheme(themeIndex: Int): AppTheme = when {
    themeIndex == ThemeId.LIGHT.ordinal -> getLightTheme()
    themeIndex == ThemeId.OLD.ordinal -> getOldTheme()
    themeIndex == ThemeId.NIGHT.ordinal -> getNightTheme()
    else -> getOldTheme()
  }

  private fun getLightTheme(): AppTheme {
    return lightTheme ?: LightTheme().also { lightTheme = it }
  }

  private fun getOldTheme(): AppTheme {
    return oldTheme ?: OldTheme().also { oldTheme = it }
  }

  private fun getNightTheme(): AppTheme {
    return nightTheme ?: NightTheme().also { nightTheme = it }
  }

  private class AutoThemeFlow(
    private val flow: Flow<Boolean?>,
  ) : Flow<Boolean> {

    override suspend fun collect(flowCollector: FlowCollector<Boolean>) {
      flow.collect(
        AutoThemeCollector(collector = flowCollector),
      )
    }

    private class AutoThemeCollector(
      private val collector: FlowCollector<Boolean>,
    ) : FlowCollector<Boolean?> {
      override suspend fun emit(value: Boolean?) {
        // Without a stored value, auto theme is on from API 29 upwards
        collector.emit(value ?: (Build.VERSION.SDK_INT >= 29))
      }
    }
  }

  private class SelectedThemeFlow(
    val flow: Flow<Int?>,
  ) : Flow<Int> {

    override suspend fun collect(flowCollector: FlowCollector<Int>) {
      flow.collect(
        SelectedThemeCollector(flowCollector),
      )
    }

    private class SelectedThemeCollector(
      val collector: FlowCollector<Int>,
    ) : FlowCollector<Int?> {
      override suspend fun emit(value: Int?) {
        // A missing index becomes the old theme's ordinal, which selectTheme then maps to the old
        // theme.
        collector.emit(value ?: ThemeId.OLD.ordinal)
      }
    }
  }

  private class ThemeFlow(
    val flow: Flow<Int>,
    val themePreferencesRepository: ThemePreferenceRepository,
  ) : Flow<AppTheme> {

    override suspend fun collect(
      flowCollector: FlowCollector<AppTheme>,
    ) {
      flow.collect(
        ThemeCollector(flowCollector, themePreferencesRepository),
      )
    }

    private class ThemeCollector(
      private val collector: FlowCollector<AppTheme>,
      private val themePreferencesRepository: ThemePreferenceRepository,
    ) : FlowCollector<Int> {
      override suspend fun emit(value: Int) {
        // currentTheme is set before emitting, so it already holds the new theme while downstream
        // collectors handle it.
        themePreferencesRepository.currentTheme =
          themePreferencesRepository.selectTheme(value)
        collector.emit(
          themePreferencesRepository.currentTheme!!,
        )
      }
    }
  }
}
