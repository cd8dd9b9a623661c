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
                appinfo.appInfoModule(
                    "com.ralvidor.connect",
                    "3.9.0",
                    Build.VERSION.RELEASE,
                    40000200,
                    "production",
                    0,
                    application.getMainActivityClass()
                ),
                analytics.analyticsModule,
                network.networkModule,
                storage.storageModule,
                session.sessionModule,
                billing.billingModule,
                auth.authModule,
                *backend.loadModules(application.getMainActivityClass()).toTypedArray(),
                servers.serversModule,
                connection.connectionModule,
                protocols.protocolsModule,
                settings.settingsModule,
                remoteconfig.remoteConfigModule,
                notifications.notificationsModule,
                localization.localizationModule,
                permissions.permissionsModule,
                theme.themeModule,
                deeplinks.deepLinksModule,
                tracking.trackingModule,
                flags.flagsModule(featureflags.FeatureFlag.values()),
                onboarding.onboardingModule,
                purchases.purchasesModule,
                routing.routingModule(
                    listOf(
                        "root",
                        "antivirus",
                        "breach_alert",
                        "chat",
                        "mock location",
                        "bottom_navigation"
                    )
                ),
                paywall.paywallModule,
                launcher.launcherModule(application.getMainActivityClass()),
                account.accountModule,
                location.locationModule,
                shield.shieldModule,
                security.securityModule,
                antivirus.antivirusModule,
                breach.breachModule,
                chat.chatModule,
                support.supportModule,
                ads.adsModule,
                rating.ratingModule,
                widgets.widgetsModule,
                shortcuts.shortcutsModule,
                tiles.tilesModule,
                devices.devicesModule,
                statistics.statisticsModule,
                speedtest.speedTestModule,
                promo.promoModule,
                killswitch.killSwitchModule,
                alretia.alreTiaModule,
            )
        )
    }
}
