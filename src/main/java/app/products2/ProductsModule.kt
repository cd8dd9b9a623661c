/*
 * Koin module that registers one AlertManager singleton: a BillingManager built from the app
 * context, the given product list, ProductGateway and one more injected dependency.
 */
package app.products2

import products.ProductGateway
import billing.AlertManager
import billing2.BillingManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

fun productsModule(products: List<String>) = module {
    single<AlertManager> {
        BillingManager(
            androidContext(),
            products,
            get<ProductGateway>(),
            get()
        )
    }
}
