package app.session

import billing.AlertManager

/**
 * The purchase that the store holds for this user, which the paywalls register when they show
 * (PaymentScreenViewModel.startPaymentFlow): its product is the session's id, its purchase token
 * the session's name, the purchase itself its details. Without a purchase all three are null.
 */
class SessionManager(private val billing: AlertManager) {

    class Session(private val id: String?, private val name: String?, private val details: Any?) {
        fun getId(): String? = id
        fun getName(): String? = name
        fun getDetails(): Any? = details
    }

    fun getSession(): Session {
        val purchase = billing.getPurchases().value.lastOrNull()
        return Session(purchase?.productId, purchase?.purchaseToken, purchase)
    }
}
