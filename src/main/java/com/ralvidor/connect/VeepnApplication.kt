/*
 * Concrete application that starts Koin with all the modules the app injects from.
 * BaseApplication.onCreate builds a BackendManager and calls startKoin before initComponents and
 * the bootstrapper run, so every definition is registered before those steps. BaseApplication, the
 * scanner module, the VPN modules and app.module.createModule all receive the same MainActivity
 * class.
 */
package com.ralvidor.connect

import android.os.Build
import app.vpn.BackendManager
import org.koin.android.ext.koin.androidContext

class VeepnApplication : BaseApplication() {
    /**
     * The parameter is the BackendManager built in BaseApplication.onCreate, and this code only
     * passes it on to the VPN module loader.
     */
    override fun startKoin(backend: BackendManager) {
        // Calls Koin's global startKoin, not this override. The lambda's receiver is the
        // KoinApplication that is passed on as this.
        org.koin.core.context.startKoin {
            configureKoin(this@VeepnApplication, backend, this)
        }
    }

    override fun getMainActivityClass(): kotlin.reflect.KClass<*> = MainActivity::class

    private fun configureKoin(
        application: VeepnApplication,
        backend: BackendManager,
        startKoin: org.koin.core.KoinApplication
    ) {
        // The application context is registered first, so definitions that need androidContext can
        // resolve it.
        startKoin.androidContext(application)
        // Module order matters only where two modules bind the same type, because Koin's override
        // rules then decide which one wins. loadModules returns a collection, and toTypedArray
        // spreads it into the list. The names given to di.createModule include "root", the
        // qualifier SplashScreen uses for its FeatureNavigatorViewModel.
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
                network.networkModule,
                storage.storageModule,
                app.di10.appModule,
                // out, another build's twin of app.user2.userModule (README): modules.module,
                app.di8.AppModule,
                cloaking.cloakingModule,
                app.di6.getAuthModule(),
                *app.vpn.di.loadModules(backend, application.getMainActivityClass()).toTypedArray(),
                app.settings.di.settingsModule,
                // remoteconfig.remoteConfigModule: no module; its flags (CloakingGateway) are cloaking.cloakingModule's
                app.event.eventModule,
                localization.localizationModule,
                app.di.theme.themeModule,
                // deeplinks.deepLinksModule: no module; AttributionSource is bound by modules.createModule
                app.di12.module,
                modules.createModule(analytics.AnalyticsProvider.values()),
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
                app.user2.userModule,
                app.shield.di.shieldModule,
                renrero.di.RenreroModule,
                app.di2.appModule,
                di2.appModule,
                app.di.module.appModule,
                app.aichat.di.AiChatModule,
                app.di11.module,
                di.module.appModule,
                app.rateus.rateUsModule,
                shortcuts.shortcutsModule,
                // alretia.alreTiaModule: no module yet
                app.di4.getModule(),
                app.ipcheck.ipCheckModule(),
                bottomnav.bottomNavigationModule,
                app.di3.favoritesModule,
                app.di3.mockGpsModule,
                app.di16.appModule,
            )
        )
    }
}
