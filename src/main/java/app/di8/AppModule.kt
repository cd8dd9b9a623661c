package app.di8

import billing.BillingRepository
import app.billing.amazon.BralaTorRepository
import app.catalog.BillingManager
import app.config.ConfigProvider
import app.region.RegionProvider
import app.session.SessionManager
import org.koin.dsl.module

val AppModule = module {
    // One shared BillingRepository for the whole app, built with the Context Koin resolves.
    single<BillingRepository> {
        BralaTorRepository(context = get())
    }
    // What the paywall base registers a purchase with: the store's purchase, the app id, the platform.
    factory { SessionManager(get<BillingManager>().getService()) }
    single { RegionProvider(get()) }
    single { ConfigProvider() }
}
