package bottomnav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute

object BottomNavigationComposables {

    /**
     * Shared content for the Holder destination: the Holder route is decoded from the entry's
     * arguments, and its tab opens the bottom bar.
     */
    val composable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry: NavBackStackEntry ->
            val holder = backStackEntry.toRoute<BottomNavigationApiImpl.Holder>()
            BottomBarHolder(openTab = holder.openTab)
        }
}
