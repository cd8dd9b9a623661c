package di.module

import app.ads.AdProvider
import app.ads.admob.AdProviderAdMob
import app.device2.DeviceUtils
import app.perf.PerformanceMonitor
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

// Registers AdProvider as a singleton in the root scope
val appModule = module {
    single<AdProvider> {
        AdProviderAdMob(
            androidContext(),
            get<PerformanceMonitor>(),
            get<DeviceUtils>()
        )
    }
    // The monitor the ad provider times its loads with: the one the debug panel shows.
    single { PerformanceMonitor.obtain() }
}
