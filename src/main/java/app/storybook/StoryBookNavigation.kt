/*
 * Registers the storybook destinations in a navigation graph: an argument-free root destination
 * and one destination keyed by a route string. The root screen sends every section name to that
 * second destination. Both keys are serializable, so the navigation library can encode them as
 * routes.
 */
package app.storybook

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.language.LanguageGateway
import app.navigation2.NavigationGraphProvider
import androidx.navigation.NavHostController
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object StoryBookNavigation : NavigationGraphProvider, KoinComponent {

    // Serial names are the navigation route identifiers and must stay stable.
    @Serializable
    @SerialName("com.dp.storybook.presentation.StoryBookDPNavigation.Route")
    @JvmInline
    value class Route(val route: String)

    /**
     * StoryBookRoot carries no arguments, so its typeMap stays empty.
     */
    @Serializable
    @SerialName("com.dp.storybook.presentation.StoryBookDPNavigation.StoryBookRoot")
    object StoryBookRoot

    /**
     * The language gateway is resolved lazily through Koin on first access.
     */
    internal val languageGateway: LanguageGateway by inject()

    override fun registerGraphs(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier
    ) {
        navGraphBuilder.composable<StoryBookRoot>(
            typeMap = emptyMap(),
            deepLinks = listOf(),
            content = homeScreen
        )

        // Route wraps only a String, which the navigation library encodes without a typeMap entry.
        // This lets one destination serve every section name.
        navGraphBuilder.composable<Route>(
            typeMap = emptyMap(),
            deepLinks = listOf(),
            content = defaultScreen
        )
    }
}
