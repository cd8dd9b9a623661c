@file:JvmName("AppModule")

package app.module

import app.core.ActivityHolder
import app.autoconnect.navigation.AutoConnectNavigationApiImpl
import app.location2.LocationGateway
import app.vpn.autoconnect.AutoConnectRepository
import app.vpn.autoconnect.AutoConnectRepositoryForwarder
import autoconnect.AutoConnectViewModel
import autoconnect2.AutoConnectUseCase
import com.core.preference.provider.ProviderPreferenceStore
import domain.AutoConnectBase
import domain.AutoConnectGateway
import navigation.AutoConnectNavigationApi
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import app.preferences.PreferenceStore
import reflect.ClassHolder
import repository.AutoConnectRepositoryContract

fun createModule(klass: ActivityHolder): Module {
    // Singles here are created on first request, not when the module loads.
    return module(createdAtStart = false) {
        viewModelOf(::AutoConnectViewModel)

        // The "autoConnect" qualifier keeps this store apart from other PreferenceStore bindings,
        // and the repository below asks for it by that name.
        single<PreferenceStore>(named("autoConnect")) { get<ProviderPreferenceStore>().create(cxt = get(), "autoConnect", true) }

        single<AutoConnectRepositoryContract> { AutoConnectRepository(get(named("autoConnect"))) }

        // Factories give a new forwarder, navigation API and use case per request, while the store
        // and repository are shared.
        factory<AutoConnectGateway> { AutoConnectRepositoryForwarder(get<AutoConnectRepositoryContract>()) }

        factory<AutoConnectNavigationApi> { AutoConnectNavigationApiImpl() }

        factory<AutoConnectBase> { AutoConnectUseCase(get<AutoConnectGateway>(), get<LocationGateway>()) }

        single { ClassHolder(klass) }

    }
}
