package bottomnav

import android.os.Bundle
import androidx.compose.runtime.Composable
import j8.k_2
import n8.h_2
import y.b_2

object BottomNavigationComposables {

    /**
     * Shared content for the Holder destination. A missing argument bundle falls back to an empty
     * Bundle before decoding.
     */
    val composable: @Composable b_2.(k_2) -> Unit =
        { backStackEntry: k_2 ->
            // Decode the Holder route from the entry's arguments and the destination's argument types
            val bundle = backStackEntry.c() ?: Bundle()
            val typeMap = backStackEntry.e().w().mapValues { it.value.a() }
            val holder = h_2.a(BottomNavigationApiImpl.Holder.serializer(), bundle, typeMap)
            bottomBarHolder(openTab = holder.openTab)
        }
}
