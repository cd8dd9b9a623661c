package com.ralvidor.connect

import android.content.res.Configuration
import app.vpn.BackendManager
import app.vpn.VpnApplication
import kotlin.reflect.KClass

abstract class BaseApplication : VpnApplication() {

    /**
     * Created with the instance, but only started at the end of onCreate.
     */
    private val bootstrapper = AppInitializer()

    /** Ruft modulspezifische KoinInitializers der jeweiligen App beim Init auf. */
    abstract fun startKoin(initializer: BackendManager)

    /** Liefert die Main-Activity-Klasse der jeweiligen App für das Backend. */
    abstract fun getMainActivityClass(): KClass<*>

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()

        // Koin is started before initComponents and bootstrapper.start, so both can resolve
        // dependencies from it.
        startKoin(
            BackendManager(
                context = this,
                activityVpnConnect = getMainActivityClass()
            )
        )

        initComponents()

        bootstrapper.start()
    }

    private fun initComponents() {
    }
}
