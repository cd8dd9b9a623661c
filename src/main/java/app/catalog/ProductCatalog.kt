package app.catalog

import billing.AlertManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.loadKoinModules
import products.productsModule

class ProductCatalog(products: List<Any?>) : BillingManager, KoinComponent {
    init {
        // Modules must be loaded before the first getService call, because inject() resolves
        // lazily on access.
        loadKoinModules(productsModule(products))
    }

    private val alertManager: AlertManager by inject()

    override fun getService(): AlertManager = alertManager
}
