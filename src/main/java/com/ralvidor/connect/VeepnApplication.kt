package com.ralvidor.connect

import android.os.Build
import app.vpn.BackendManager
import app.vpn.di.loadModules
import org.koin.android.ext.koin.androidContext

/**
 * Application for this app. It supplies the Koin setup and the main activity class that
 * BaseApplication hands to the backend.
 */
class VeepnApplication : BaseApplication() {
    override fun startKoin(backend: BackendManager) {
        // Starts the global Koin context; the KoinApplication receiver is passed on so
        // configureKoin can set it up.
        org.koin.core.context.startKoin {
            configureKoin(this@VeepnApplication, backend, this)
        }
    }

    /**
     * The same class goes to the backend, appInfoModule and launcherModule.
     */
    override fun getMainActivityClass(): kotlin.reflect.KClass<*> = MainActivity::class

    private fun configureKoin(
        application: VeepnApplication,
        backend: BackendManager,
        startKoin: org.koin.core.KoinApplication
    ) {
        // Registers the application as the Android context, so modules can resolve a Context.
        startKoin.androidContext(application)
        // Modules load in list order. The backend's own modules are spread into the middle of this
        // list.
        startKoin.modules(
            listOf(
                app.di13.ScannerModules.createScannerModule(
                    "com.ralvidor.connect",
                    "3.9.0",
                    Build.VERSION.RELEASE,
                    40000200,
                    "production",
                    0,
                    application.getMainActivityClass()
                ),
                analytics.di.analyticsModule,
                // network.networkModule: no module yet
                // storage.storageModule: no module yet
                app.di10.appModule,
                modules.module,
                app.di8.AppModule,
                app.di6.getAuthModule(),
                *loadModules(backend, application.getMainActivityClass()).toTypedArray(),
                app.settings.di.settingsModule,
                // remoteconfig.remoteConfigModule: no module yet
                app.event.eventModule,
                // localization.localizationModule: no module yet
                app.di.theme.themeModule,
                // deeplinks.deepLinksModule: no module yet
                app.di12.module,
                modules.createModule(tracking.AnalyticsProvider.values()),
                app.injection.introModule,
                di3.productsModule,
                di.createModule(
                    listOf(
                        "root",
                        "antivirus",
                        "breach_alert",
                        "chat",
                        "mock location",
                        "bottom_navigation"
                    )
                ),
                app.di14.module,
                app.module.createModule(application.getMainActivityClass()),
                app.di9.accountModule,
                app.location.di.getLocationModule(),
                app.shield.di.shieldModule,
                renrero.di.RenreroModule,
                di2.appModule,
                app.di.module.appModule,
                app.aichat.di.AiChatModule,
                app.di11.module,
                di.module.appModule,
                app.rateus.rateUsModule,
                // shortcuts.shortcutsModule: no module yet
                // alretia.alreTiaModule: no module yet
                app.di4.getModule(),
                app.ipcheck.ipCheckModule(),
                app.di3.mockGpsModule,
                app.di16.appModule,
            )
        )
    }
}
