/*
 * Declares a Koin module that wires up analytics. It binds a single logger that fans out to one
 * tracker per requested provider. It binds a parameter reporter, built anew for each injection,
 * that sends through a named REST dispatcher. It also binds a single API object and a single
 * attribution source. The singles are built when first requested, so every dependency a chosen
 * provider needs must be bound in the graph by then.
 */
package modules

import android.content.Context
import org.koin.core.qualifier.named
import app.analytics3.AnalyticsDispatcher
import analytics.AppsFlyerAnalytics
import trackers.AmplitudeTracker
import analytics.FirebaseAnalyticsTracker
import analytics3.KinesisSessionTracker
import analytics2.ParameterApi
import analytics2.ParameterReporter
import app.conversation.AppsFlyerConversion
import app.conversation.AttributionSource
import app.config.EndpointRegistry
import app.device.AppSession
import app.device2.DeviceUtils
import app.di7.ServiceLocator
import app.foreground.AppUtils
import analytics4.EventTracker
import org.koin.core.scope.Scope
import app.network.NetworkUtils
import reporting.CrashReporter
import network.rest.BaseRestDispatcher
import com.core.network.provider.ProviderRestApiDispatcher
import org.koin.android.ext.koin.androidContext
import kinesis.KinesisGateway
import analytics.AnalyticsApi
import analytics.AnalyticsProvider
import analytics.AnalyticsTracker
import logger.AnalyticsLogger
import app.analytics.AnalyticsSender
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.dsl.module

fun createModule(providersArray: Array<AnalyticsProvider>): Module = module {
    val providers: Array<AnalyticsProvider> = providersArray
    // Created once. The trackers follow the order of the providers array given to createModule.
    single<AnalyticsLogger> {
        buildProviders(providers, this, it)
    }

    // As a factory, this builds a new ParameterReporter on every injection, and each one reuses
    // the single named dispatcher.
    factory<AnalyticsSender> {
        createAnalyticsTracker(this, it)
    }

    // This qualifier must match the one looked up in createAnalyticsTracker, or that lookup will
    // not find this binding.
    single<BaseRestDispatcher>(named("Analytics_dispatcher")) {
        createAnalyticsDispatcher(this, it)
    }

    single<AnalyticsApi> {
        createNoOpService(this, it)
    }

    // The install attribution that the AppsFlyer tracker and MainViewModel await.
    single<AttributionSource> { AppsFlyerConversion() }
}

private fun buildProviders(
    providers: Array<AnalyticsProvider>,
    scope: Scope,
    params: ParametersHolder
): AnalyticsLogger {
    // The capacity equals the provider count because the exhaustive when yields exactly one
    // tracker per entry. A repeated provider adds a second tracker of that kind, and an empty
    // array yields a dispatcher with no trackers.
    val trackers = ArrayList<AnalyticsTracker>(providers.size)
    for (provider in providers) {
        val tracker = when (provider) {
            AnalyticsProvider.AMPLITUDE -> {
                val context = scope.androidContext()
                val deviceInfo = scope.get<DeviceUtils>()
                AmplitudeTracker(context, deviceInfo)
            }

            AnalyticsProvider.APPS_FLYER -> {
                val context = scope.androidContext()
                val conversion = scope.get<AttributionSource>()
                AppsFlyerAnalytics(context, conversion)
            }

            AnalyticsProvider.FIREBASE -> {
                // This branch resolves Context with a plain get<Context>() instead of
                // androidContext().
                val context = scope.get<Context>()
                FirebaseAnalyticsTracker(context)
            }

            AnalyticsProvider.KINESIS -> {
                val context = scope.androidContext()
                val networkStatusProvider = scope.get<NetworkUtils>()
                val propertiesCollector = scope.get<EventTracker>()
                val kinesisGateway = scope.get<KinesisGateway>()
                val crashReporter = scope.get<CrashReporter>()
                KinesisSessionTracker(
                    context = context,
                    networkUtilsProvider = networkStatusProvider,
                    propertiesCollector = propertiesCollector,
                    kinesisGateway = kinesisGateway,
                    crashlyticsProvider = crashReporter
                )
            }
        }
        trackers.add(tracker)
    }
    // The dispatcher receives the trackers in the same order as the providers.
    return AnalyticsDispatcher(trackers)
}

private fun createAnalyticsTracker(
    scope: Scope,
    params: ParametersHolder
): AnalyticsSender {
    // This runs on every factory call, so all five dependencies are looked up again for each new
    // reporter.
    val context = scope.get<Context>()
    val baseRestDispatcher = scope.get<BaseRestDispatcher>(named("Analytics_dispatcher"))
    val deviceUtils = scope.get<DeviceUtils>()
    val appSession = scope.get<AppSession>()
    val appUtils = scope.get<AppUtils>()
    return ParameterReporter(
        context = context,
        analyticsDispatcher = baseRestDispatcher,
        deviceUtils = deviceUtils,
        commonUtils = appSession,
        appUtils = appUtils
    )
}

private fun createAnalyticsDispatcher(
    scope: Scope,
    params: ParametersHolder
): BaseRestDispatcher {
    val restApiDispatcher = scope.get<ProviderRestApiDispatcher>()
    // Builds the dispatcher for ParameterApi against the primary hosts, with an empty header list.
    return restApiDispatcher.createRequest(
        kClass = ParameterApi::class,
        domains = EndpointRegistry.primaryHosts,
        headers = arrayListOf()
    )
}

private fun createNoOpService(
    scope: Scope,
    params: ParametersHolder
): AnalyticsApi = ServiceLocator()
