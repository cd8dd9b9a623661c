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

val settingsModule = module {
    // factory gives every injection its own LoadingStateHolder instead of a shared one.
    factory {
        LoadingStateHolder()
    }
    viewModel { VpnProtocolViewModel(get(), get()) }
    viewModel { VpnSettingsViewModel(get(), get(), get(), get(), get(), get()) }
    factory { GetUserDataInteractor(get()) }
    single { SettingsNavigationApiImpl() } binds arrayOf(SettingsNavigationApi::class, SettingsUiApi::class)
    // The settings root's view model (com/velverex/root_settings).
    viewModel { SettingsViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    viewModel { SplitTunnelingViewModel(get(), get(), get(), get(), get(), get(), get()) }
}
