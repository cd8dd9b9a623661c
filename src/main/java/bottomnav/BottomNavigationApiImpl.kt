package bottomnav

import feature.BottomBarHolderApi
import j8.p_2
import j8.s_2
import j8.x_2
import j8.z_2
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import l8.e_2
import l8.f_2
import routes.RouteFactory
import s1.l_2

class BottomNavigationApiImpl : BottomBarHolderApi {
    override fun addToNavGraph(
        navGraphBuilder: x_2,
        navController: z_2,
        modifier: l_2
    ) {
        // All three deep links lead to the same Holder destination.
        val deepLinks: List<p_2> = listOf(
                s_2.a("deeplink://antivirus-status", Holder::class, emptyMap(), {}),
                s_2.a("deeplink://mainscreen", Holder::class, emptyMap(), {}),
                s_2.a("deeplink://mock-location", Holder::class, emptyMap(), {}),
            )

        val composable = BottomNavigationComposables.composable

        val builder = f_2(
            navGraphBuilder.h().d(e_2::class.java),
            Holder::class,
            emptyMap(),
            composable
        )

        // Deep links must be attached before the builder is added to the graph below.
        deepLinks.forEach { deepLink ->
            builder.b(deepLink)
        }

        // No custom transitions for this destination
        builder.g(null)
        builder.h(null)
        builder.i(null)
        builder.j(null)
        builder.k(null)

        navGraphBuilder.g(builder)
    }

    @Serializable
    @SerialName("com.renbelio.BottomNavigationApiImpl.Holder")
    internal data class Holder(val openTab: String)

    /**
     * Each call builds a Holder route for the given tab, which the composable reads back as
     * openTab.
     */
    override fun createBottomBar(tab: String): RouteFactory = RouteFactory {
        Holder(tab)
    }
}
