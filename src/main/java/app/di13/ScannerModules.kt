/*
 * Builds a Koin module that binds the app's service interfaces to concrete implementations.
 * createScannerModule passes build metadata and the activity holder to registerDefinitions. That
 * method registers each binding through registerSingle, which keeps one shared instance per
 * container, or registerFactory, which makes a new instance on every lookup, and each binding
 * delegates to a private provide function. Most implementations resolve the Android Context from
 * the scope, CrashReporter also needs DeviceUtils, and TimeFormatter needs NetworkUtils. Because
 * of this, Context and those bindings must be resolvable in the same container before these types
 * are first requested.
 */
package app.di13

import android.content.Context
import app.core.ActivityHolder
import app.clock.TimeFormatter
import app.clock.TrueTimeClock
import app.device.AppDevice
import app.device.AppSession
import app.device2.DeviceInfoProvider
import app.device2.DeviceUtils
import app.files.AppInfoSource
import app.files.AppInfoSourceImpl
import app.files.FileStorage
import app.files.FileStorageImpl
import app.foreground.AndroidAppInfo
import app.monitoring.CrashlyticsLogger
import app.foreground.AppUtils
import app.network.NetworkUtils
import app.notify.NotificationPoster
import app.notify.NotificationSender
import app.price.CurrencyFormatter
import app.price.PriceFormatter
import asset.reader.AssetFileReader
import asset.reader.AssetReader
import crypto.EncryptionUtils
import crypto.KeystoreCipher
import location.LocationGateway
import location.LocationProvider
import reporting.CrashReporter
import windowsize.WindowSizeHelper
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

object ScannerModules {

    /**
     * The false argument is Koin's createdAtStart flag for the module. The build values and
     * activity holder are captured by the definition lambdas and reused for every instance they
     * create.
     */
    fun createScannerModule(
        applicationId: String,
        versionName: String,
        versionNameRelease: String,
        versionCode: Int,
        flavor: String,
        buildNumber: Int,
        activity: ActivityHolder,
    ): Module = module(false) {
        // module = this hands the Koin Module receiver to registerDefinitions, so all definitions
        // are added to this module.
        registerDefinitions(
            applicationId,
            versionName,
            versionNameRelease,
            versionCode,
            flavor,
            buildNumber,
            activity,
            module = this
        )
    }

    /**
     * scope.get with two nulls asks for the unqualified Context binding with no parameters. The
     * params argument is accepted here but not used.
     */
    private fun provideConfigStore(scope: Scope, params: ParametersHolder): AppSession =
        AppDevice(scope.get(Context::class, null, null))

    /**
     * The arguments go to AndroidAppInfo in positional order. Swapping two String values or the
     * two Int values (versionCode, buildNumber) would still compile but would attach the wrong
     * build data.
     */
    private fun provideScanService(
        applicationId: String,
        versionName: String,
        versionNameRelease: String,
        versionCode: Int,
        flavor: String,
        buildNumber: Int,
        activity: ActivityHolder,
        scope: Scope,
        params: ParametersHolder,
    ): AppUtils =
        AndroidAppInfo(
            scope.get(Context::class, null, null),
            applicationId,
            versionName,
            versionNameRelease,
            versionCode,
            flavor,
            buildNumber,
            activity
        )

    /**
     * The activity holder comes from createScannerModule's argument, not from the Koin container.
     */
    private fun provideNotificationSender(
        activity: ActivityHolder,
        scope: Scope,
        params: ParametersHolder
    ): NotificationSender = NotificationPoster(scope.get(Context::class, null, null), activity)

    private fun provideLocationGateway(scope: Scope, params: ParametersHolder): LocationGateway =
        LocationProvider()

    private fun provideAssetReader(
        scope: Scope,
        params: ParametersHolder
    ): AssetReader = AssetFileReader(scope.get(Context::class, null, null))

    private fun provideEncryptionUtils(scope: Scope, params: ParametersHolder): EncryptionUtils =
        KeystoreCipher()

    private fun provideDeviceUtils(scope: Scope, params: ParametersHolder): DeviceUtils =
        DeviceInfoProvider(scope.get(Context::class, null, null))

    /**
     * DeviceUtils is registered as a single, so every CrashReporter is built with the same
     * DeviceUtils instance.
     */
    private fun provideCrashReporter(scope: Scope, params: ParametersHolder): CrashReporter =
        CrashlyticsLogger(scope.get(DeviceUtils::class, null, null), scope.get(Context::class, null, null))

    private fun provideCurrencyFormatter(scope: Scope, params: ParametersHolder): CurrencyFormatter =
        PriceFormatter()

    private fun provideTimeFormatter(scope: Scope, params: ParametersHolder): TimeFormatter =
        TrueTimeClock(scope.get(NetworkUtils::class, null, null))

    private fun provideNetworkUtils(scope: Scope, params: ParametersHolder): NetworkUtils =
        NetworkUtils(scope.get(Context::class, null, null))

    private fun provideAppInfoSource(scope: Scope, params: ParametersHolder): AppInfoSource =
        AppInfoSourceImpl(scope.get(Context::class, null, null))

    private fun provideFileStorage(scope: Scope, params: ParametersHolder): FileStorage =
        FileStorageImpl(scope.get(Context::class, null, null))

    // Registers a singleton definition in the root scope, eagerly prepared when the module is created at start.
    private inline fun <reified T : Any> Module.registerSingle(
        noinline definition: (Scope, ParametersHolder) -> T
    ) {
        // Koin runs the single lambda with the resolving Scope as its receiver, so this is the
        // scope that definition receives, along with the caller's parameters.
        single<T> { params -> definition(this, params) }
    }

    // Registers a factory definition in the root scope; a new instance is created on every request.
    private inline fun <reified T : Any> Module.registerFactory(
        noinline definition: (Scope, ParametersHolder) -> T
    ) {
        // The factory lambda runs again on every get, so each request calls definition and gets a
        // fresh object.
        factory<T> { params -> definition(this, params) }
    }

    private fun registerDefinitions(
        applicationId: String,
        versionName: String,
        versionNameRelease: String,
        versionCode: Int,
        flavor: String,
        buildNumber: Int,
        activity: ActivityHolder,
        module: Module,
    ) {
        // with(module) makes the registerSingle and registerFactory extension calls add to the
        // passed module.
        with(module) {
            // The reified type argument is the bound type, so AppSession is the type to request
            // rather than AppDevice.
            registerSingle<AppSession> { scope, params -> provideConfigStore(scope, params) }

            registerSingle<AppUtils> { scope, params ->
                provideScanService(
                    applicationId,
                    versionName,
                    versionNameRelease,
                    versionCode,
                    flavor,
                    buildNumber,
                    activity,
                    scope,
                    params
                )
            }

            // Factory bindings such as AssetReader and EncryptionUtils produce a new object on
            // each injection, so these objects hold no shared state.
            registerFactory<AssetReader> { scope, params -> provideAssetReader(scope, params) }
            registerFactory<EncryptionUtils> { scope, params -> provideEncryptionUtils(scope, params) }
            registerSingle<DeviceUtils> { scope, params -> provideDeviceUtils(scope, params) }
            registerSingle<WindowSizeHelper> { scope, _ -> WindowSizeHelper(scope.get(Context::class, null, null)) }
            registerSingle<CrashReporter> { scope, params -> provideCrashReporter(scope, params) }
            registerFactory<CurrencyFormatter> { scope, params -> provideCurrencyFormatter(scope, params) }
            // Koin resolves NetworkUtils only when TimeFormatter is first requested, so defining
            // NetworkUtils on the next line still works.
            registerSingle<TimeFormatter> { scope, params -> provideTimeFormatter(scope, params) }
            registerSingle<NetworkUtils> { scope, params -> provideNetworkUtils(scope, params) }
            registerSingle<AppInfoSource> { scope, params -> provideAppInfoSource(scope, params) }
            registerFactory<FileStorage> { scope, params -> provideFileStorage(scope, params) }
            // Each NotificationSender is new, but all of them share the single activity holder
            // captured from createScannerModule.
            registerFactory<NotificationSender> { scope, params -> provideNotificationSender(activity, scope, params) }
            registerFactory<LocationGateway> { scope, params -> provideLocationGateway(scope, params) }
        }
    }
}
