package purchase

import app.navigation2.NavTypeProvider

/** The purchase screens that the bottom bar hosts: the screen they start on. */
interface PurchaseState {
    fun startScreen(): NavTypeProvider
}
