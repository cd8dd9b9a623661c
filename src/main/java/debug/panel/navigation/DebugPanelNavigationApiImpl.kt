package debug.panel.navigation

import androidx.compose.runtime.Composable
import app.navigation2.NavTypeProvider
import debugpanel.api.DebugPanelNavigationApi
import debugpanel.open.DebugPanelOpenScreen
import j8.k_2
import j8.p_2
import j8.x_2
import j8.z_2
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import l8.e_2
import l8.f_2
import s1.l_2

class DebugPanelNavigationApiImpl : DebugPanelNavigationApi {

    override fun buildNavGraph(
        navGraphBuilder: x_2,
        navController: z_2,
        modifier: l_2,
    ) {
        // The root shows DebugPanelOpenScreen, the same screen that composableNeg843197961
        // renders.
        val content: @Composable y.b_2.(k_2) -> Unit = {
            DebugPanelOpenScreen()
        }
        // Root destination: no type map, no deep links and no transitions
        val destinationBuilder = f_2(
            navGraphBuilder.h().d(e_2::class.java),
            RootDebugPanel::class,
            emptyMap(),
            content,
        )
        // The list is always empty, so this loop never adds a deep link.
        for (deepLink in emptyList<p_2>()) {
            destinationBuilder.b(deepLink)
        }
        destinationBuilder.g(null)
        destinationBuilder.h(null)
        destinationBuilder.i(null)
        destinationBuilder.j(null)
        destinationBuilder.k(null)
        navGraphBuilder.g(destinationBuilder)
        // The root destination is added to the builder before the other debug panel destinations
        // are registered.
        DebugPanelNavigationGraph.registerDestinations(
            navGraphBuilder = navGraphBuilder,
            navController = navController,
            modifier = modifier
        )
    }

    /**
     * The fixed SerialName keeps the serialized route name the same if this class is renamed or
     * moved.
     */
    @Serializable
    @SerialName("com.pelvotra.navigation.DebugPanelNavigationApiImpl.RootDebugPanel")
    private object RootDebugPanel

    /**
     * Every call returns the single RootDebugPanel object.
     */
    private val rootSerializerSupplier: NavTypeProvider = NavTypeProvider {
        createRootInstance()
    }

    private fun createRootInstance(): Any {
        return RootDebugPanel
    }

    override fun rootSerializerByPolymorphicDecorator(): NavTypeProvider? {
        return rootSerializerSupplier
    }
}
