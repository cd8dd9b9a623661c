package app.di8

import billing.BillingRepository
import app.billing.amazon.BralaTorRepository
import org.koin.dsl.module

val AppModule = module {
    // One shared BillingRepository for the whole app, built with the Context Koin resolves.
    single<BillingRepository> {
        BralaTorRepository(context = get())
    }
}
