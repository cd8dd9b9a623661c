package app.catalog

import billing.AlertManager

/**
 * Hands out the app's one billing client.
 */
interface BillingManager {
    fun getService(): AlertManager
}
