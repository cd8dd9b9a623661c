/*
 * Registers the settings, language and help screens' objects with Koin. A factory builds a new
 * instance on each lookup, single keeps one shared instance, and viewModel ties the instance to
 * the Android view model store. Each get() resolves one constructor argument by type from the
 * graph, so the number of get() calls has to match the constructor's parameters.
 */
package app.settings.di

import app.settings2.LoadingStateHolder
import app.item.SplitTunnelingViewModel
import app.settings.SettingsViewModel
import app.ui.vpnprotocol.VpnProtocolViewModel
import app.vpnsettings.VpnSettingsViewModel
import com.domain.GetUserDataInteractor
import com.velverex.navigation.SettingsNavigationApiImpl
import settings.SettingsUiApi
import settingsapi.SettingsNavigationApi
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.binds
import org.koin.dsl.module
import app.language.LoadLanguageInteractor
import app.language.LoadLanguagesInteractor
import app.language.SetSelectedLanguageInteractor
import app.languages.LoadLanguageUseCase
import app.languages.LoadLanguagesUseCase
import app.languages.SwitchLanguageUseCase
import app.response.AsyncUseCase
import app.settings.languages.AppListHolder
import app.startup.AppInfoUseCase
import app.startup.VpnStartupInitializer

val settingsModule = module {
    factory {
        LoadingStateHolder()
    }
    viewModel { VpnProtocolViewModel(get(), get()) }
    viewModel { VpnSettingsViewModel(get(), get(), get(), get(), get(), get()) }
    factory { GetUserDataInteractor(get()) }
    // One shared instance answers lookups of both SettingsNavigationApi and SettingsUiApi.
    single { SettingsNavigationApiImpl() } binds arrayOf(SettingsNavigationApi::class, SettingsUiApi::class)
    // The settings root's view model (com/velverex/root_settings).
    viewModel { SettingsViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    viewModel { SplitTunnelingViewModel(get(), get(), get(), get(), get(), get(), get()) }
    // The app settings (app/settings/screen): the restore of the default settings and the app's info.
    viewModel { app.settings.screen.SettingsViewModel(get(), get(), get(), get()) }
    factory<AsyncUseCase> { VpnStartupInitializer(get(), get(), get(), get(), get()) }
    factory { AppInfoUseCase(get(), get(), get()) }
    // The language screen and its use cases.
    viewModel { AppListHolder(get(), get(), get()) }
    // These are bound to interfaces, so callers that ask for the interactor type get these use
    // cases.
    factory<LoadLanguagesInteractor> { LoadLanguagesUseCase(get()) }
    factory<LoadLanguageInteractor> { LoadLanguageUseCase(get()) }
    factory<SetSelectedLanguageInteractor> { SwitchLanguageUseCase(get()) }
    viewModel { settings.help.HelpViewModel(get(), get(), get()) }
}
