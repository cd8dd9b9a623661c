package app.subscription

import auth2.Code

/** A subscription whose renewal payment failed (the main screen asks for a payment update); the state resolver gives none yet. */
class PaymentFailed : Code() {
    override fun value() = 15
}
