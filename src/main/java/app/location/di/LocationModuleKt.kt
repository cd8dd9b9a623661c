/*
 * Builds the location feature's Koin dependency graph as one Module, created once when this file's
 * top-level state is first initialized and returned by getLocationModule. Each definition hands
 * off to a private creator function that resolves its dependencies from the Scope by type, and
 * also by a named qualifier where several bindings share a type. Data flows from ClientFactory
 * through the "location" REST dispatcher into LocationStore, serving as the LocationCache.
 * Preference stores and LocationDatabase feed LocationRepository, and both meet in
 * LocationGatewayImpl, which the loaders, use cases and view model below consume. Singles hold the
 * shared network, settings, preference and database objects, while factories build a fresh object
 * on every request.
 */
package app.location.di

import android.content.Context
import api2.LocationApi
import app.chat.flow.LocationRepository as LocalLocationRepository
import app.config.EndpointRegistry
import app.event.handler.ResultHandler
import app.location.BestLocationResolver
import app.location.ConnectUseCase
import app.location.ConnectionLocationLoader
import app.location.LocationListProvider
import app.location.LocationsLoader
import app.location.PreferredLocationLoader
import app.location.ThrottledLocationRequester
import app.location2.LocationCallbacks
import app.location2.LocationEventSource
import app.location2.LocationGateway
import app.location2.LocationGatewayImpl
import app.location2.LocationObserver
import app.location2.LocationPermissions
import app.location2.LocationProvider
import app.location2.LocationService
import app.location2.LocationSettings
import app.location2.TokenRequestUseCase
import app.locations.LocationsViewModel
import app.preferences.PreferenceStoreProvider
import app.session2.LocationRefreshHandler
import app.user2.SettingsRequest
import cloaking.CloakingGateway
import com.brivono.data.store.global.LocationDatabase
import datasource.LocationCache
import datasource.LocationRepository
import errors.ErrorDispatcher
import location2.LocationNavigation
import network.rest.BaseRestDispatcher
import network2.ClientFactory
import network2.ClientFactoryImpl
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module
import app.preferences.PreferenceStore
import remotesource.LocationStore
import token.TokenGateway
import app.manager.VpnManager
import vpnconfig.VpnConfigGateway

/**
 * Holding the module in a private val means every call to getLocationModule returns the same
 * Module instance instead of a new set of definitions.
 */
private val locationModule: Module = module { defineLocationModule(this) }

fun getLocationModule(): Module = locationModule

private fun defineLocationModule(module: Module) {
    // A single, because createLocationApi resolves this factory to build the one location
    // dispatcher; ClientFactoryImpl needs no dependencies.
    module.single<ClientFactory> { parametersHolder -> createApiDispatcher(this, parametersHolder) }
    module.single<LocationSettings> { parametersHolder -> createLocationSettings(this, parametersHolder) }
    // A factory, so each resolution gets a new LocationStore, but every one of them wraps the same
    // "location" dispatcher single.
    module.factory<LocationCache> { parametersHolder -> createLocationCache(this, parametersHolder) }
    // The qualifier must match the one createLocationCache passes; a lookup for BaseRestDispatcher
    // without named("location") would not reach this binding.
    module.single<BaseRestDispatcher>(named("location")) { parametersHolder ->
        createLocationApi(this, parametersHolder)
    }
    // This store and the next share the PreferenceStore type and are told apart only by qualifier.
    // createLocationRepository asks for each by name, so renaming one here without changing that
    // lookup makes resolution fail.
    module.single<PreferenceStore>(named("location")) { parametersHolder ->
        createLocationPrefs(this, parametersHolder)
    }
    module.single<PreferenceStore>(named("allLocation")) { parametersHolder ->
        createAllLocationsPrefs(this, parametersHolder)
    }
    // A factory, so each LocationGateway built below gets its own repository object, while the
    // preference stores and database underneath stay shared singles.
    module.factory<LocationRepository> { parametersHolder -> createLocationRepository(this, parametersHolder) }
    module.single<LocationDatabase> { parametersHolder -> createLocationDatabase(this, parametersHolder) }
    // Every consumer that resolves LocationGateway gets a new LocationGatewayImpl with its own
    // cache and repository objects. State shared between consumers lives only in the singles
    // beneath them.
    module.factory<LocationGateway> { parametersHolder -> createLocationsGateway(this, parametersHolder) }
    module.factory<TokenRequestUseCase> { parametersHolder -> createLocationSync(this, parametersHolder) }
    module.factory<LocationEventSource> { parametersHolder -> createLocationEventSource(this, parametersHolder) }
    module.factory<LocationPermissions> { parametersHolder -> createLocationPermissions(this, parametersHolder) }
    module.factory<LocationObserver> { parametersHolder -> createLocationObserver(this, parametersHolder) }
    module.factory<LocationCallbacks> { parametersHolder -> createLocationCallbacks(this, parametersHolder) }
    module.factory<LocationProvider> { parametersHolder -> createLocationProvider(this, parametersHolder) }
    module.factory<LocationService> { parametersHolder -> createLocationService(this, parametersHolder) }
    module.factory<LocationsViewModel> { parametersHolder -> createLocationViewModel(this, parametersHolder) }
    // The server's default location and protocol after a sign-in (StartupRunner's settings request).
    module.factory<SettingsRequest> { LocationRefreshHandler(get(), get(), get(), get(), get()) }
}

/**
 * Like every creator in this file, it takes its dependencies only from the scope and never reads
 * the ParametersHolder.
 */
private fun createLocationProvider(
    scope: Scope,
    it: ParametersHolder,
): LocationProvider = LocationsLoader(scope.get(LocationGateway::class, null, null))

private fun createLocationService(
    scope: Scope,
    it: ParametersHolder,
): LocationService =
    LocationListProvider(
        scope.get(Context::class, null, null),
        scope.get(LocationGateway::class, null, null),
        scope.get(LocationEventSource::class, null, null),
        scope.get(VpnConfigGateway::class, null, null),
    )

private fun createLocationViewModel(
    scope: Scope,
    it: ParametersHolder,
): LocationsViewModel =
    LocationsViewModel(
        scope.get(LocationEventSource::class, null, null),
        scope.get(LocationService::class, null, null),
        scope.get(LocationPermissions::class, null, null),
        scope.get(VpnConfigGateway::class, null, null),
        scope.get(LocationGateway::class, null, null),
        scope.get(CloakingGateway::class, null, null),
        scope.get(VpnManager::class, null, null),
    )

private fun createLocationCache(
    scope: Scope,
    it: ParametersHolder,
): LocationCache = LocationStore(scope.get(BaseRestDispatcher::class, named("location"), null))

private fun createApiDispatcher(
    scope: Scope,
    it: ParametersHolder,
): ClientFactory = ClientFactoryImpl()

/**
 * Builds a LocationApi client against EndpointRegistry.locationHosts, with the resolved
 * ResultHandler as its only result handler. This runs once, because the binding is a single.
 */
private fun createLocationApi(
    scope: Scope,
    it: ParametersHolder,
): BaseRestDispatcher =
    scope
        .get<ClientFactory>(ClientFactory::class, null, null)
        .createRequest(
            LocationApi::class,
            EndpointRegistry.locationHosts,
            listOf<ResultHandler>(scope.get(ResultHandler::class, null, null)),
        )

/**
 * Both preference singles pass the same flag and differ only in their name, "locations_prefs" here
 * and "all_locations_prefs" below, so each is created under its own name.
 */
private fun createLocationPrefs(
    scope: Scope,
    it: ParametersHolder,
): PreferenceStore =
    scope
        .get<PreferenceStoreProvider>(PreferenceStoreProvider::class, null, null)
        .createPreferenceStore(scope.get(Context::class, null, null), "locations_prefs", true)

private fun createAllLocationsPrefs(
    scope: Scope,
    it: ParametersHolder,
): PreferenceStore =
    scope
        .get<PreferenceStoreProvider>(PreferenceStoreProvider::class, null, null)
        .createPreferenceStore(scope.get(Context::class, null, null), "all_locations_prefs", true)

/**
 * Through the alias import, this builds the app.chat.flow LocationRepository class as the
 * datasource LocationRepository type. It reads the three stores by qualifier, including
 * "remember", and takes only the DAO from the database single.
 */
private fun createLocationRepository(
    scope: Scope,
    it: ParametersHolder,
): LocationRepository =
    LocalLocationRepository(
        scope.get(PreferenceStore::class, named("location"), null),
        scope.get(PreferenceStore::class, named("allLocation"), null),
        scope.get(PreferenceStore::class, named("remember"), null),
        scope.get<LocationDatabase>(LocationDatabase::class, null, null).locationIpDao(),
    )

/**
 * Because the binding is a single, the companion's getDatabase is called once per Koin container,
 * with the application Context resolved from the scope.
 */
private fun createLocationDatabase(
    scope: Scope,
    it: ParametersHolder,
): LocationDatabase =
    LocationDatabase.Companion.getDatabase(scope.get(Context::class, null, null))

private fun createLocationsGateway(
    scope: Scope,
    it: ParametersHolder,
): LocationGateway =
    LocationGatewayImpl(
        scope.get(LocationCache::class, null, null),
        scope.get(LocationRepository::class, null, null),
    )

/**
 * TokenRequestUseCase is satisfied by ThrottledLocationRequester, which combines the error
 * dispatcher, the token gateway and a fresh location gateway.
 */
private fun createLocationSync(
    scope: Scope,
    it: ParametersHolder,
): TokenRequestUseCase =
    ThrottledLocationRequester(
        scope.get(ErrorDispatcher::class, null, null),
        scope.get(TokenGateway::class, null, null),
        scope.get(LocationGateway::class, null, null),
    )

/**
 * The event source registered here is BestLocationResolver, which also needs the Context and the
 * VPN config gateway.
 */
private fun createLocationEventSource(
    scope: Scope,
    it: ParametersHolder,
): LocationEventSource =
    BestLocationResolver(
        scope.get(LocationGateway::class, null, null),
        scope.get(Context::class, null, null),
        scope.get(VpnConfigGateway::class, null, null),
    )

/**
 * LocationPermissions is bound to ConnectUseCase, which works from the gateway and the VPN config.
 */
private fun createLocationPermissions(
    scope: Scope,
    it: ParametersHolder,
): LocationPermissions =
    ConnectUseCase(
        scope.get(LocationGateway::class, null, null),
        scope.get(VpnConfigGateway::class, null, null),
    )

private fun createLocationObserver(
    scope: Scope,
    it: ParametersHolder,
): LocationObserver =
    ConnectionLocationLoader(scope.get(LocationGateway::class, null, null))

private fun createLocationCallbacks(
    scope: Scope,
    it: ParametersHolder,
): LocationCallbacks =
    PreferredLocationLoader(scope.get(LocationGateway::class, null, null))

/**
 * A single with no dependencies, so all consumers share one LocationNavigation as their
 * LocationSettings.
 */
private fun createLocationSettings(
    scope: Scope,
    it: ParametersHolder,
): LocationSettings = LocationNavigation()
