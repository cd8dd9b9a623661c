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
import app.foreground.AppUtils
import app.network.ConnectivityMonitorImpl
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

object ScannerModules {

    /**
     * The build values and activity are captured here, not used; they are read only when the
     * AppUtils or NotificationSender definitions build an instance.
     */
    fun createScannerModule(
        applicationId: String,
        versionName: String,
        versionNameRelease: String,
        versionCode: Int,
        flavor: String,
        buildNumber: Int,
        activity: ActivityHolder,
    ): y60.a_2 = e70.b_2.b(false, { module: y60.a_2 ->
        registerDefinitions(
            applicationId,
            versionName,
            versionNameRelease,
            versionCode,
            flavor,
            buildNumber,
            activity,
            module = module
        )
    }, 1, null)

    /**
     * No provider in this file reads params; it is there only to match the definition signature.
     */
    private fun provideConfigStore(scope: c70.a_2, params: z60.a_2): AppSession =
        AppDevice(scope.c(Context::class, null, null))

    private fun provideScanService(
        applicationId: String,
        versionName: String,
        versionNameRelease: String,
        versionCode: Int,
        flavor: String,
        buildNumber: Int,
        activity: ActivityHolder,
        scope: c70.a_2,
        params: z60.a_2,
    ): AppUtils =
        AndroidAppInfo(
            scope.c(Context::class, null, null),
            applicationId,
            versionName,
            versionNameRelease,
            versionCode,
            flavor,
            buildNumber,
            activity
        )

    private fun provideNotificationSender(
        activity: ActivityHolder,
        scope: c70.a_2,
        params: z60.a_2
    ): NotificationSender = NotificationPoster(scope.c(Context::class, null, null), activity)

    private fun provideLocationGateway(scope: c70.a_2, params: z60.a_2): LocationGateway =
        LocationProvider()

    private fun provideAssetReader(
        scope: c70.a_2,
        params: z60.a_2
    ): AssetReader = AssetFileReader(scope.c(Context::class, null, null))

    private fun provideEncryptionUtils(scope: c70.a_2, params: z60.a_2): EncryptionUtils =
        KeystoreCipher()

    private fun provideDeviceUtils(scope: c70.a_2, params: z60.a_2): DeviceUtils =
        DeviceInfoProvider(scope.c(Context::class, null, null))

    private fun provideCurrencyFormatter(scope: c70.a_2, params: z60.a_2): CurrencyFormatter =
        PriceFormatter()

    /**
     * The clock needs NetworkUtils from the same scope, so removing that registration breaks
     * TimeFormatter creation.
     */
    private fun provideTimeFormatter(scope: c70.a_2, params: z60.a_2): TimeFormatter =
        TrueTimeClock(scope.c(NetworkUtils::class, null, null))

    private fun provideNetworkUtils(scope: c70.a_2, params: z60.a_2): NetworkUtils =
        ConnectivityMonitorImpl(scope.c(Context::class, null, null))

    private fun provideAppInfoSource(scope: c70.a_2, params: z60.a_2): AppInfoSource =
        AppInfoSourceImpl(scope.c(Context::class, null, null))

    private fun provideFileStorage(scope: c70.a_2, params: z60.a_2): FileStorage =
        FileStorageImpl(scope.c(Context::class, null, null))

    // Registers a singleton definition in the root scope, eagerly prepared when the module is created at start.
    private inline fun <reified T : Any> y60.a_2.registerSingle(
        noinline definition: (c70.a_2, z60.a_2) -> T
    ) {
        val beanDefinition = u60.b_2(
            b70.c_2.e.a(),
            T::class,
            null,
            definition,
            u60.d_2.Singleton,
            emptyList()
        )
        val instanceFactory = w60.f_2(beanDefinition)
        f(instanceFactory)
        // Only singleton registrations take this extra step; registerFactory has no such branch.
        if (e()) {
            h(instanceFactory)
        }
        u60.e_2(this, instanceFactory)
    }

    // Registers a factory definition in the root scope; a new instance is created on every request.
    private inline fun <reified T : Any> y60.a_2.registerFactory(
        noinline definition: (c70.a_2, z60.a_2) -> T
    ) {
        val beanDefinition = u60.b_2(
            b70.c_2.e.a(),
            T::class,
            null,
            definition,
            u60.d_2.Factory,
            emptyList()
        )
        val instanceFactory = w60.a_2(beanDefinition)
        f(instanceFactory)
        u60.e_2(this, instanceFactory)
    }

    /**
     * Each type is registered once here; the single or factory choice on each line decides whether
     * callers share an instance.
     */
    private fun registerDefinitions(
        applicationId: String,
        versionName: String,
        versionNameRelease: String,
        versionCode: Int,
        flavor: String,
        buildNumber: Int,
        activity: ActivityHolder,
        module: y60.a_2,
    ) {
        with(module) {
            registerSingle<AppSession> { scope, params -> provideConfigStore(scope, params) }

            // As a singleton, the build values given to createScannerModule stay fixed in one
            // AndroidAppInfo for the scope's lifetime.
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

            registerFactory<AssetReader> { scope, params -> provideAssetReader(scope, params) }
            // As a factory, each request gets a new KeystoreCipher, and no KeystoreCipher instance
            // is shared between callers.
            registerFactory<EncryptionUtils> { scope, params -> provideEncryptionUtils(scope, params) }
            registerSingle<DeviceUtils> { scope, params -> provideDeviceUtils(scope, params) }
            registerFactory<CurrencyFormatter> { scope, params -> provideCurrencyFormatter(scope, params) }
            // As a singleton, the clock resolves NetworkUtils once. Because NetworkUtils is also a
            // singleton, the clock shares one ConnectivityMonitorImpl with every other consumer.
            registerSingle<TimeFormatter> { scope, params -> provideTimeFormatter(scope, params) }
            registerSingle<NetworkUtils> { scope, params -> provideNetworkUtils(scope, params) }
            registerSingle<AppInfoSource> { scope, params -> provideAppInfoSource(scope, params) }
            registerFactory<FileStorage> { scope, params -> provideFileStorage(scope, params) }
            // Each request builds a new NotificationPoster, but all of them hold the
            // ActivityHolder passed to createScannerModule, the same one AppUtils uses.
            registerFactory<NotificationSender> { scope, params -> provideNotificationSender(activity, scope, params) }
            registerFactory<LocationGateway> { scope, params -> provideLocationGateway(scope, params) }
        }
    }
}
