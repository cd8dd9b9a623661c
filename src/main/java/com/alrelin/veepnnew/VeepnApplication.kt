/*
 * Decides at startup whether the device is in television UI mode. It uses that one check twice:
 * onCreate records a DeviceType in BaseApplication, and mainActivityClass picks the TV or mobile
 * main activity. initKoin registers the app's dependency modules with Koin.
 */
package com.alrelin.veepnnew

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import com.alrelin.veepnnew.di.AppModules
import com.alrelin.veepnnew.domain.global.DeviceType
import com.alrelin.veepnnew.mobile.presentation.main.MainActivity
import com.alrelin.veepnnew.tv.presentation.main.MainActivityTv
import org.koin.android.ext.android.startKoin
import kotlin.reflect.KClass

class VeepnApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()

        val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // Only UI_MODE_TYPE_TELEVISION counts as TV; every other mode type, such as car or desk,
        // falls back to MOBILE.
        val deviceType = if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            DeviceType.TV
        } else {
            DeviceType.MOBILE
        }
        BaseApplication.setDeviceType(deviceType)
    }

    override fun mainActivityClass(): KClass<*> {
        val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // This repeats the UiModeManager query instead of reading the value stored in onCreate, so
        // the two results agree only because they use the same test.
        val deviceType = if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            MainActivityTv::class
        } else {
            MainActivity::class
        }

        return deviceType
    }

    override fun initKoin() {
        // All five modules are registered together in a single startKoin call.
        startKoin(
            this,
            listOf(
                AppModules.appModule(),
                AppModules.networkModule(),
                AppModules.dataModule(),
                AppModules.repositoryModule(),
                AppModules.viewModelModule(),
            )
        )
    }
}
