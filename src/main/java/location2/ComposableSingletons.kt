package location2

import f1.n_2
import androidx.navigation.NavBackStackEntry
import app.location3.LocationScreen
import n1.d_2
import x40.o_2
import y.b_2

object ComposableSingletons {
    /**
     * Held once in the object, so every navigation entry reuses this same content lambda.
     */
    private val locationEntryContent: o_2<b_2, NavBackStackEntry, f1.k_2, Int, Unit> =
        d_2.c(1744674694, false) { scope: b_2, entry: NavBackStackEntry, composer: f1.k_2, changed: Int ->
            composeLocationEntry(scope, entry, composer, changed)
        }

    fun getLocationEntryContent(): o_2<b_2, NavBackStackEntry, f1.k_2, Int, Unit> =
        locationEntryContent

    private fun composeLocationEntry(scope: b_2, entry: NavBackStackEntry, composer: f1.k_2, changed: Int) {
        // Q and P bracket the LocationScreen call under the same n_2.I() check, so they stay
        // paired.
        if (n_2.I()) {
            n_2.Q(
                1744674694, changed, -1,
                "com.brivono.presentation.navigation.ComposableSingletons\$LocationNavigationApiImplKt.lambda\$1744674694.<anonymous> (LocationNavigationApiImpl.kt:33)"
            )
        }
        LocationScreen(null, null, null, null, composer, 0, 15)
        if (n_2.I()) {
            n_2.P()
        }
    }
}
