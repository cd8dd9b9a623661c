package secondary

import app.navigation2.NavTypeProvider

/** A feature that the bottom bar hosts beside its tabs: its graph and its start screen. */
interface SecondaryFeature {
    fun graph(): NavTypeProvider

    fun startScreen(): NavTypeProvider
}
