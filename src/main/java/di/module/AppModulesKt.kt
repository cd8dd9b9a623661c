package di.module

import app.ads.AdProvider
import app.ads.admob.AdProviderAdMob
import app.device2.DeviceUtils
import app.monitor.PerformanceMonitor

// Registers AdProvider as a singleton in the root scope
val appModule: y60.a_2 = e70.b_2.b(false) {
    val definition = u60.b_2(
        b70.c_2.e.a(),
        AdProvider::class,
        null,
        { _: z60.a_2 ->
            AdProviderAdMob(
                p60.e_2.a(this),
                this.c(PerformanceMonitor::class, null, null),
                this.c(DeviceUtils::class, null, null)
            )
        },
        u60.d_2.Singleton,
        emptyList()
    )
    val factory = w60.f_2(definition)
    this.f(factory)
    if (this.e()) {
        this.h(factory)
    }
    u60.e_2(this, factory)
}
