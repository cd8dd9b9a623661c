/*
 * Loads a Koin module built from the items, then exposes its injected AlertManager.
 */
package app.catalog

import billing.AlertManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.loadKoinModules
import app.products2.productsModule

class ProductCatalog(items: List<String>) : BillingManager, KoinComponent {
    init {
        loadKoinModules(productsModule(items))
    }

    /**
     * Lazy, so it resolves only after init has loaded the module.
     */
    private val alertManager: AlertManager by inject()

    override fun getService(): AlertManager = alertManager
}
