/*
 * Declares one Koin module that wires the app's error handling, purchases, launch and main
 * screens, update check, debug panel, TV screens and a background scope, and hands it out through
 * getModule. Singles give every consumer one shared instance, while factories build a new one on
 * each resolution. The purchase provider is chosen when the module value is first built, so the
 * choice holds for the whole process. Each view model's dependencies arrive as Lazy handles, so
 * Koin resolves them on first read rather than when the view model is constructed.
 */
package app.di4

import org.koin.core.qualifier.named
import app.catalog.BillingManager
import app.catalog.ProductCatalog
import app.config.isProduction
import errors.ErrorDispatcher
import app.errors.impl.ErrorRegistryImpl
import navgraph.FeatureNavGraph
import app.purchase2.KoinPurchaseProvider
import app.purchase2.NoOpPurchaseProvider
import app.purchase2.PurchaseServiceProvider
import com.ralvidor.connect.SplashNavGraph
import com.ralvidor.connect.SplashScreenController
import com.ralvidor.connect.LaunchViewModel
import com.ralvidor.connect.MainViewModel
import com.ralvidor.connect.AccountViewModel
import com.ralvidor.connect.SessionViewModel
import navigation.NavigationViewModel
import app.preferences.PreferenceStoreProvider
import org.koin.android.ext.koin.androidContext
import debugpanel.DebugPanelGateway
import debugpanel.noop.NoOpDebugPanelGateway
import debugpanel.noop.PackageUtilsProvider
import debugpanel.api.DebugPanelNavigationApi
import org.koin.dsl.module
import update.AppUpdateChecker
import app.update.UpdateFetcher
import app.version.VersionApi
import app.version.VersionApiClient
import app.version.VersionRepository
import app.config.EndpointRegistry
import com.core.network.provider.ProviderRestApiDispatcher
import update.InAppUpdateManager
import timber.log.Timber
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import org.koin.core.module.Module

private val module =
    module {

        // One ErrorRegistryImpl serves every consumer that asks for ErrorDispatcher.
        single<ErrorDispatcher> {
            ErrorRegistryImpl()
        }

        // The purchase provider depends on the store the build targets.
        if (isProduction("amazonStore")) {
            // The if runs once, while the module block executes. Only one PurchaseServiceProvider
            // binding is ever registered, so the two cannot clash.
            single<PurchaseServiceProvider> {
                KoinPurchaseProvider()
            }
        } else {
            single<PurchaseServiceProvider> {
                NoOpPurchaseProvider()
            }
        }

        // One catalog is built from 25 fixed product identifiers. A product missing from this list
        // is not passed to ProductCatalog.
        single<BillingManager> {
            ProductCatalog(
                items = listOf(
                    "yearly_subscription_without_trial",
                    "monthly_subscription_without_trial",
                    "weekly_subscription",
                    "veepn.2020.account.1year.7days_trial",
                    "veepn.2020.account.1month.7days_trial",
                    "veepn.2021.account.1year.7days_trial",
                    "veepn.2021.account.1month.7days_trial",
                    "com.android.veepn.annual.2",
                    "com.android.veepn.weekly.trial",
                    "com.android.veepn.lifetime.1",
                    "com.android.veepn.lifetime.2",
                    "com.android.veepn.monthly.intro",
                    "com.android.veepn.weekly.no.trial",
                    "com.android.veepn.annual.3",
                    "com.android.veepn.annual.4",
                    "com.android.veepn.annual.6",
                    "com.android.veepn.annual.5",
                    "com.android.veepn.weekly.no.trial.1",
                    "com.android.veepn.lifetime.3",
                    "com.android.veepn.weekly.intro",
                    "android.veepn.weekly.3days_trial.basic.1",
                    "com.android.veepn.weekly.basic.1",
                    "com.android.veepn.annual.basic.1",
                    "com.android.veepn.weekly.pro.1",
                    "com.android.veepn.annual.2.trial",
                ),
            )
        }

        // Each of the 23 arguments is a Lazy whose get() takes its type from the constructor
        // parameter in that position. Reordering the constructor's parameters therefore changes
        // what is resolved here.
        factory {
            LaunchViewModel(
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },

                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get<BillingManager>().getService() },
                lazy { get() },
            )
        }

        // Code that asks for FeatureNavGraph gets this splash graph.
        single<FeatureNavGraph> {
            SplashNavGraph()
        }

        single {
            SplashScreenController()
        }

        // The launch's update check, over the store's in-app update.
        single { InAppUpdateManager() }
        // A new checker is built on each resolution, but each one receives the same single
        // InAppUpdateManager.
        factory { AppUpdateChecker(get(), get(), get()) }
        // The backend's version check that the update check asks first.
        factory<UpdateFetcher> {
            // The dispatcher targets VersionApi on EndpointRegistry.primaryHosts with an empty
            // header list, and it is rebuilt on every resolution of UpdateFetcher.
            val dispatcher = get<ProviderRestApiDispatcher>().createRequest(
                kClass = VersionApi::class,
                domains = EndpointRegistry.primaryHosts,
                headers = arrayListOf()
            )
            // The repository receives the API client plus three more dependencies, each resolved
            // by its constructor type.
            VersionRepository(VersionApiClient(dispatcher), get(), get(), get())
        }

        factory {
            // Like the launch view model, but with 24 Lazy arguments, all resolved by their
            // positional constructor types.
            MainViewModel(
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
                lazy { get() },
            )
        }

        // The debug panel's gateway of a build without the panel (app.di16's production branch,
        // which is not built yet), for the view model's error and panel calls.
        factory<DebugPanelGateway> {
            // A new no-op gateway is built per resolution.
            NoOpDebugPanelGateway()
        }
        // Any DebugPanelNavigationApi request gets one shared PackageUtilsProvider.
        single<DebugPanelNavigationApi> { PackageUtilsProvider() }

        // The TV activity's session, account (its keep-alive setting in the "tv" store) and navigation.
        factory { SessionViewModel(get()) }
        factory {
            // Each new view model gets a freshly created preference store named "tv" from the
            // PreferenceStoreProvider, bound to the application context.
            AccountViewModel(get(), get(), get(), get<PreferenceStoreProvider>().createPreferenceStore(androidContext(), "tv", false))
        }
        factory { NavigationViewModel(get()) }
        // The TV menu's pages: the locations, My Account, the settings with their protocol and split-tunnel lists.
        factory { app.locations2.LocationsViewModel(get(), get(), get(), androidContext()) }
        // The fully qualified name keeps this class apart from the imported AccountViewModel bound
        // just above. Both are resolved by type, so the two bindings do not collide.
        factory { app.account.AccountViewModel(get(), get(), get()) }
        factory { app.protocol.SettingsViewModel(get(), androidContext()) }
        factory { app.protocol.SplitTunnelingViewModel(androidContext()) }

        // Scope for initialization work: at most 4 tasks in parallel, failures are only logged.
        single<CoroutineScope>(named("initialization_manager")) {
            // Callers must ask with the "initialization_manager" qualifier, because this is a
            // plain CoroutineScope binding. SupervisorJob keeps one failed child from cancelling
            // its siblings or the scope.
            CoroutineScope(
                context =
                    Dispatchers.Default
                        .limitedParallelism(4) +
                        SupervisorJob() +
                        object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
                            // This handler only sees exceptions from coroutines started with
                            // launch. Failures inside async stay in their Deferred until awaited.
                            override fun handleException(
                                context: CoroutineContext,
                                exception: Throwable,
                            ) {
                                Timber.e(exception)
                            }
                        },
            )
        }
    }

/**
 * Every call returns the same module instance, built once when the private val was initialised.
 */
fun getModule(): Module = module
