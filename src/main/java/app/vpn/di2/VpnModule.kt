/*
 * Builds a Koin module that wires the VPN layer together: the caller supplies a BackendManager
 * instance and a class reference, and every other dependency is declared here as a single (one
 * shared instance, made on first request) or a factory (a new instance per request). Data moves
 * from ConfigDatabase DAOs, two qualified REST dispatchers and encrypted preference stores into
 * VpnSettingsStore, VpnRepositoryImpl and ConfigRepositoryImpl, which the interactors and use
 * cases receive through get(). Definitions are resolved lazily when requested, so their textual
 * order does not matter, but each unqualified get() needs a matching unqualified definition in the
 * loaded modules.
 */
package app.vpn.di2

import android.app.Service
import app.config.EndpointRegistry
import app.event.handler.ResultHandler
import vpnconfig.VpnConfigGateway
import app.manager.VpnManager
import app.preferences.EncryptedPreferenceStoreFactory
import app.preferences.PreferenceStoreProvider
import com.quick.settings.data.QuickSettingsRepositoryStoreImpl
import com.quick.settings.data.QuickSettingsStore
import app.repository3.VpnRepositoryImpl
import app.repository3.VpnSettingsStore
import app.storage.AccountApi
import app.storage.StorageDao
import app.sync.ConfigStore
import app.sync.ConnectionDao
import app.sync.SyncStore
import app.vpn.BackendManager
import app.vpn.sync.ConfigRepositoryImpl
import app.vpn2.AppListHandler
import app.vpn2.BearerAuthenticator
import app.vpn2.CheckFreemium
import app.vpn2.CredentialFetcher
import app.vpn2.DefaultPingHandler
import app.vpn2.ExcludePackageUseCase
import app.vpn2.FetchServerConfigsUseCase
import app.vpn2.PackageRoutingUseCase
import app.vpn2.PingHandler
import app.vpn2.ReportOnlineStatusInteractor
import app.vpn2.UpdateServerConfigInteractor
import app.vpn2.GetServerConfig
import app.vpn2.ProtocolResolver
import app.vpn2.ProtocolSelectionUseCase
import app.vpn2.RefreshServerConfigsUseCase
import app.vpn2.RefreshVpnConfig
import app.vpn2.ResetVpnConfig
import app.vpn2.VpnInteractor
import app.vpn3.ConnectionManager
import app.vpn3.VpnManager2
import interactors.StopVpnInteractor
import unnamed.TcpDao
import com.alrelin.veepnnew.store.db.config.ConfigDatabase
import crypto.EncryptionUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import app.preferences.PreferenceStore
import network.rest.BaseRestDispatcher
import network2.ClientFactory
import network2.ClientFactoryImpl
import org.koin.core.qualifier.named
import org.koin.dsl.module
import vpn.ServiceHandler
import vpn.VpnConfigApi
import vpn.VpnControlApi
import vpn.VpnForegroundNotifier
import kotlin.reflect.KClass

/**
 * The two arguments are captured by the lambdas below, so a module built with other arguments
 * yields a notifier and backend tied to those values instead.
 */
fun buildModule(
    initializer: BackendManager,
    klass: KClass<*>
) =
    module {
        // Registers the caller's existing object, so every get<BackendManager>() returns that same
        // instance rather than a new one.
        single { initializer }

        // Callers must pass the Service as a resolution parameter (for example with parametersOf),
        // which the lambda destructures; klass comes from buildModule and the third argument is
        // resolved from the container.
        factory<ServiceHandler> { (service: Service) ->
            VpnForegroundNotifier(
                service,
                klass,
                get()
            )
        }

        // DAO Factories
        factory<ConnectionDao> { get<ConfigDatabase>().udpDao() }
        // Each DAO factory asks the shared database singleton for its DAO on every request, so
        // only the database itself is held as one instance.
        factory<TcpDao> { get<ConfigDatabase>().tcpDao() }
        factory<SyncStore> { get<ConfigDatabase>().ikev2Dao() }
        factory<ConfigStore> { get<ConfigDatabase>().wgDao() }
        // Declared after the DAO factories, which still works because Koin looks it up only when a
        // DAO is first requested.
        single { ConfigDatabase.getDatabase(get()) }

        single<ClientFactory> { ClientFactoryImpl() }

        // This dispatcher and the one below share a type and differ only by qualifier, so lookups
        // without named("vpn") or named("wgw") cannot reach them.
        single<BaseRestDispatcher>(named("vpn")) {
            val restHandler: ClientFactory = get()
            restHandler.createRequest(
                kClass = VpnConfigApi::class,
                domains = EndpointRegistry.authHosts,
                headers = listOf(get<ResultHandler>())
            )
        }

        single<BaseRestDispatcher>(named("wgw")) {
            val restHandler: ClientFactory = get()
            restHandler.createRequest(
                kClass = VpnControlApi::class,
                domains = EndpointRegistry.authHosts,
                headers = listOf(get<ResultHandler>())
            )
        }


        // Preference Store Provider
        single<PreferenceStoreProvider> {
            // Every preference store below is created through this one provider, which takes the
            // shared EncryptionUtils.
            EncryptedPreferenceStoreFactory(get<EncryptionUtils>())
        }

        // Preference Stores
        single<PreferenceStore>(named("vpn_config")) {
            get<PreferenceStoreProvider>().createPreferenceStore(
                get(),
                "vpn_config_prefs",
                encrypted = true
            )
        }

        // The tile's and the shortcut's launch requests, which the main screen reads
        single<QuickSettingsStore> {
            QuickSettingsRepositoryStoreImpl(get<PreferenceStoreProvider>().createPreferenceStore(get(), "quick_settings_prefs", true))
        }

        // With no explicit type, this is registered under the type the create call returns, so it
        // must be requested with that type and this qualifier.
        single(named("vpn_service_duration")) {
            get<PreferenceStoreProvider>().createPreferenceStore(
                context = get(),
                namePreference = "vpn_service_duration_prefs",
                encrypted = true
            )
        }

        // The qualifier and the stored name differ, so renaming one does not rename the other.
        single<PreferenceStore>(named("vpn_config_global")) {
            get<PreferenceStoreProvider>().createPreferenceStore(
                get(),
                "vpn_config_refresh_prefs",
                encrypted = true
            )
        }

        // Data Source Factories
        factory<StorageDao> {
            // The first argument is the "vpn_config" store and the second the "vpn_config_global"
            // store; swapping the qualifiers swaps which store fills each parameter.
            VpnSettingsStore(
                get(named("vpn_config")),
                get(named("vpn_config_global"))
            )
        }

        factory<AccountApi> {
            // Takes the "vpn" dispatcher first and the "wgw" one second, in that positional order.
            VpnRepositoryImpl(get(named("vpn")), get(named("wgw")))
        }

        // Repository
        single<VpnConfigGateway> {
            // Each of the eleven get() calls resolves by the parameter type at its position and
            // without a qualifier, so none of those parameters can be a type defined only with a
            // qualifier, such as PreferenceStore or BaseRestDispatcher.
            ConfigRepositoryImpl(
                get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()
            )
        }

        // Core components
        single<VpnManager> { VpnManager2() }
        // As a factory, each consumer gets its own ConnectionManager, unlike the singleton
        // VpnManager above.
        factory { ConnectionManager() }

        // Interactors
        // One connect role for the app: its rotator (above) listens to the tunnel for good and
        // reconnects the last target it was given.
        single {
            VpnInteractor(get(), get(), get(), get(), get(), get(), get(), get())
        }
        // out, another build's (README): factory { VpnConnectInteractor(get(), get()) }
        factory { RefreshVpnConfig(get(), get(), get(), get()) }
        factory { ResetVpnConfig(get()) }
        factory { StopVpnInteractor(get()) }
        factory { GetServerConfig(get()) }

        // UseCases
        factory { AppListHandler(get()) }
        factory { ProtocolResolver(get()) }
        factory {
            CredentialFetcher(get(), get(), get())
        }
        factory {
            ProtocolSelectionUseCase(get())
        }
        // out, another build's (README): factory<ConnectVpnUseCase> {
            // ConnectVpnUseCase(get(), get(), get(), get(), get(), get())
        // }
        factory { ExcludePackageUseCase(get()) }
        factory { PackageRoutingUseCase(get()) }
        factory { app.vpn2.CheckVpnState(get()) }

        // Connection Management: VpnInteractor above (VpnConnectionManager is its twin of another version)

        // Server Configuration Use Cases
        factory { FetchServerConfigsUseCase(get(), get(), get()) }
        factory { RefreshServerConfigsUseCase(get()) }
        factory { UpdateServerConfigInteractor(get(), get(), get(), get()) }
        factory { ReportOnlineStatusInteractor(get()) }

        // Authentication UseCases
        factory { CheckFreemium(get(), get()) }
        factory { BearerAuthenticator(get()) }

        // Scope that runs its work on the IO dispatcher one task at a time
        single<CoroutineScope>(qualifier = named("vpn")) {
            // SupervisorJob keeps one failed child from cancelling the scope or its other
            // children; as a singleton, the scope lasts as long as the container.
            CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
        }
        single<PingHandler> {
            DefaultPingHandler(get())
        }
    }
