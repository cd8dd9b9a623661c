/*
 * Builds a Koin module that wires the auto-connect feature. A named preference store backs a
 * single repository, which factory-made gateways wrap. The use case combines a gateway with a
 * location gateway. With createdAtStart false, bindings are built on first request.
 */
@file:JvmName("AppModule")

package app.module

import app.core.ActivityHolder
import app.location2.LocationGateway
import app.vpn.autoconnect.AutoConnectRepository
import app.vpn.autoconnect.AutoConnectRepositoryForwarder
import autoconnect2.AutoConnectUseCase
import app.preferences.PreferenceStoreProvider
import app.autoconnect.AutoConnectBase
import app.autoconnect.AutoConnectGateway
import app.autoconnect.navigation.AutoConnectNavigationApi
import app.autoconnect.navigation.AutoConnectNavigationApiImpl
import autoconnect.AutoConnectViewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import app.preferences.PreferenceStore
import reflect.ClassHolder
import app.vpn.autoconnect.AutoConnectStore as AutoConnectRepositoryContract

fun createModule(klass: ActivityHolder): Module {
    return module(createdAtStart = false) {
        viewModelOf(::AutoConnectViewModel)

        // The qualifier keeps this store apart from other PreferenceStore bindings, and the
        // repository below requests it by the same name.
        single<PreferenceStore>(named("autoConnect")) { get<PreferenceStoreProvider>().createPreferenceStore(get(), "autoConnect", true) }

        single<AutoConnectRepositoryContract> { AutoConnectRepository(get(named("autoConnect"))) }

        // Factories hand out a new forwarder or use case on each request, all sharing the single
        // repository.
        factory<AutoConnectGateway> { AutoConnectRepositoryForwarder(get<AutoConnectRepositoryContract>()) }

        factory<AutoConnectNavigationApi> { AutoConnectNavigationApiImpl() }

        factory<AutoConnectBase> { AutoConnectUseCase(get<AutoConnectGateway>(), get<LocationGateway>()) }

        // Holds the klass passed to createModule, so binding a different holder needs a new
        // module.
        single { ClassHolder(klass) }

    }
}
