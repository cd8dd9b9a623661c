package app.settings.di

import app.settings2.LoadingStateHolder
import app.ui.vpnprotocol.VpnProtocolViewModel
import app.vpnsettings.VpnSettingsViewModel
import com.domain.GetUserDataInteractor
import settingsapi.SettingsNavigationApi
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

val settingsModule = module {
    // factory gives every injection its own LoadingStateHolder instead of a shared one.
    factory {
        LoadingStateHolder()
    }
    viewModel { VpnProtocolViewModel(get(), get()) }
    viewModel { VpnSettingsViewModel(get(), get(), get(), get(), get(), get()) }
    factory { GetUserDataInteractor(get()) }
    // single<SettingsNavigationApi> { SettingsNavigationApiImpl() }
}
