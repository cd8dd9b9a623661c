/*
 * Koin module that wires theme storage: a single preference store named "theme_prefs", registered
 * under the "appTheme" qualifier and created through PreferenceStoreProvider, backs
 * ThemePreferenceRepository. ThemeViewModel and the AppThemeGateway RepositoryDelegate are
 * factories, so each injection builds a new instance, while the store is shared.
 */
package app.di.theme

import app.preferences.PreferenceStoreProvider
import app.repository2.RepositoryDelegate
import app.theme.ThemePreferenceRepository
import app.theme3.ThemeViewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import themeapi.ThemeRepository
import app.theme.AppThemeGateway

val themeModule: Module = module {

            // Preference store that holds the selected app theme.
            single(named("appTheme")) {
                get<PreferenceStoreProvider>().createPreferenceStore(
                    get(),
                    "theme_prefs",
                    true
                )
            }

            factory {
                ThemeViewModel(
                    get(),
                    get()
                )
            }

            factory<ThemeRepository> {
                // The qualifier must match the single's name exactly so every repository reads the
                // same shared store.
                ThemePreferenceRepository(get(named("appTheme")))
            }

            factory<AppThemeGateway> {
                RepositoryDelegate(
                    get()
                )
            }
        }
