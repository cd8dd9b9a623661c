/*
 * Declares twelve route objects for debug panel screens and adds each one to a navigation graph as
 * a Compose destination when register is called. Each route is a serializable object with a fixed
 * serial name. A private provide function returns the object to a public NavTypeProvider property,
 * which is the only handle other modules get. register repeats one step per route: it builds a
 * ComposeNavigatorDestinationBuilder from the graph's Compose navigator, the route class and a
 * content lambda from DebugPanelScreenContents, sets its transition fields to null, and passes it
 * to navGraphBuilder.destination. Nothing keeps state between calls, since every route here is a
 * singleton object.
 */
package debug.panel.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.ComposeNavigatorDestinationBuilder
import app.navigation2.NavGraphApi
import app.navigation2.NavTypeProvider
import kotlin.reflect.KType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Registers the debug panel screens in a NavGraphBuilder. Each route is an internal serializable
 * object (a private one is out of the serializer lookup's reach), so code outside this module reaches a
 * screen only through its public provider.
 */
public object DebugPanelNavigationGraph : NavGraphApi {
    /**
     * Navigation derives this object's route string from its serial name, not from the Kotlin
     * class name. Renaming the class keeps the route, but editing this string changes the route
     * every back stack entry refers to. All twelve serial names here are distinct, which keeps the
     * routes apart.
     */
    @Serializable
    @SerialName("com.pelvotra.navigation.InternalDebugPanelNavigationApi.RemoteConfigs")
    internal object RemoteConfigs

    /**
     * Returns the single RemoteConfigs instance. Because this function is private, code outside
     * the object reaches it only through remoteConfigsProvider.
     */
    private fun provideRemoteConfigs(): RemoteConfigs = RemoteConfigs

    /**
     * Like RemoteConfigs, this is an object with no properties, so its route carries no arguments
     * and needs no type map entries.
     */
    @Serializable
    @SerialName("com.pelvotra.navigation.InternalDebugPanelNavigationApi.NetworkLogging")
    internal object NetworkLogging

    private fun provideNetworkLogging(): NetworkLogging = NetworkLogging

    @Serializable
    @SerialName("com.pelvotra.navigation.InternalDebugPanelNavigationApi.SystemLogging")
    internal object SystemLogging

    private fun provideSystemLogging(): SystemLogging = SystemLogging

    /**
     * The serial name is the only part that must stay unique when a route is added; the Kotlin
     * name may repeat across other objects.
     */
    @Serializable
    @SerialName("com.pelvotra.navigation.InternalDebugPanelNavigationApi.IpConnect")
    internal object IpConnect

    private fun provideIpConnect(): IpConnect = IpConnect

    @Serializable
    @SerialName("com.pelvotra.navigation.InternalDebugPanelNavigationApi.SubscriptionConfigs")
    internal object SubscriptionConfigs

    private fun provideSubscriptionConfigs(): SubscriptionConfigs = SubscriptionConfigs

    /**
     * Its serial name differs from SubscriptionConfigs only by the Shield prefix, which is enough
     * for the two routes to stay separate.
     */
    @Serializable
    @SerialName("com.pelvotra.navigation.InternalDebugPanelNavigationApi.ShieldSubscriptionConfigs")
    internal object ShieldSubscriptionConfigs

    /**
     * Wrapped onto two lines only for length; it returns the singleton exactly as the other
     * provide functions do.
     */
    private fun provideShieldSubscriptionConfigs(): ShieldSubscriptionConfigs =
        ShieldSubscriptionConfigs

    @Serializable
    @SerialName("com.pelvotra.navigation.InternalDebugPanelNavigationApi.ElbeRex")
    internal object ElbeRex

    private fun provideElbeRex(): ElbeRex = ElbeRex

    @Serializable
    @SerialName("com.pelvotra.navigation.InternalDebugPanelNavigationApi.RootDevApi")
    internal object RootDevApi

    private fun provideRootDevApi(): RootDevApi = RootDevApi

    @Serializable
    @SerialName("com.pelvotra.navigation.InternalDebugPanelNavigationApi.DevApi")
    internal object DevApi

    private fun provideDevApi(): DevApi = DevApi

    @Serializable
    @SerialName("com.pelvotra.navigation.InternalDebugPanelNavigationApi.DevAuth")
    internal object DevAuth

    private fun provideDevAuth(): DevAuth = DevAuth

    @Serializable
    @SerialName("com.pelvotra.navigation.InternalDebugPanelNavigationApi.SyleVia")
    internal object SyleVia

    private fun provideSyleVia(): SyleVia = SyleVia

    @Serializable
    @SerialName("com.pelvotra.navigation.InternalDebugPanelNavigationApi.AFLink")
    internal object AFLink

    private fun provideAFLink(): AFLink = AFLink

    /**
     * The lambda calls provideRemoteConfigs only when the provider invokes it. Callers hold a
     * value typed NavTypeProvider, so the internal RemoteConfigs type never appears in this public
     * API.
     */
    public val remoteConfigsProvider: NavTypeProvider = NavTypeProvider { provideRemoteConfigs() }

    public val networkLoggingProvider: NavTypeProvider = NavTypeProvider { provideNetworkLogging() }

    public val systemLoggingProvider: NavTypeProvider = NavTypeProvider { provideSystemLogging() }

    public val ipConnectProvider: NavTypeProvider = NavTypeProvider { provideIpConnect() }

    public val subscriptionConfigsProvider: NavTypeProvider =
        NavTypeProvider { provideSubscriptionConfigs() }

    public val shieldSubscriptionConfigsProvider: NavTypeProvider =
        NavTypeProvider { provideShieldSubscriptionConfigs() }

    /**
     * Same pattern as the other providers. Each call through the lambda yields the same ElbeRex
     * instance, because the route is an object.
     */
    public val elbeRexProvider: NavTypeProvider = NavTypeProvider { provideElbeRex() }

    public val rootDevApiProvider: NavTypeProvider = NavTypeProvider { provideRootDevApi() }

    public val devApiProvider: NavTypeProvider = NavTypeProvider { provideDevApi() }

    public val devAuthProvider: NavTypeProvider = NavTypeProvider { provideDevAuth() }

    public val syleViaProvider: NavTypeProvider = NavTypeProvider { provideSyleVia() }

    /**
     * This is the last of the twelve providers. A new route needs four matching parts: an object,
     * a provide function, a provider and a register block. Without the provider it is unreachable
     * from other modules; without the register block it is absent from the graph.
     */
    public val afLinkProvider: NavTypeProvider = NavTypeProvider { provideAFLink() }

    // Adds every debug panel screen to the graph as a destination without transitions.
    public override fun register(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier,
    ) {
        // Empty because RemoteConfigs has no constructor parameters. A route with typed fields
        // would need a KType-to-NavType entry for each field type that Navigation cannot map by
        // default.
        val remoteConfigsTypeMap: Map<KType, NavType<*>> = emptyMap()
        // With an empty list, the forEach below adds no deep link, so this screen is reached only
        // by navigating with the RemoteConfigs object.
        val remoteConfigsDeepLinks: List<NavDeepLink> = emptyList()
        // The navigator lookup throws if the graph's navigator provider has no ComposeNavigator.
        // register must therefore run on a builder from a Compose NavHost, which adds one.
        val remoteConfigsBuilder: ComposeNavigatorDestinationBuilder =
            ComposeNavigatorDestinationBuilder(
                navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java), RemoteConfigs::class,
                remoteConfigsTypeMap,
                DebugPanelScreenContents.remoteConfigsContent)
                .apply {
                remoteConfigsDeepLinks.forEach { deepLink(it) }
                // A null transition sets no animation on this destination itself, so the hosting
                // NavHost's own enter, exit, pop and size settings apply. The same holds for the
                // other four fields below.
                enterTransition = null
                exitTransition = null
                popEnterTransition = null
                popExitTransition = null
                sizeTransform = null
            }

        // destination builds the builder at once and adds the result to the graph. Every setting
        // must therefore be applied inside apply first; later changes to the builder are not seen.
        navGraphBuilder.destination(remoteConfigsBuilder)
        // Same steps as the RemoteConfigs block, with NetworkLogging as the route and
        // networkLoggingContent as the screen.
        val networkLoggingTypeMap: Map<KType, NavType<*>> = emptyMap()
        val networkLoggingDeepLinks: List<NavDeepLink> = emptyList()
        val networkLoggingBuilder: ComposeNavigatorDestinationBuilder =
            ComposeNavigatorDestinationBuilder(
                navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java), NetworkLogging::class,
                networkLoggingTypeMap,
                DebugPanelScreenContents.networkLoggingContent)
                .apply {
                networkLoggingDeepLinks.forEach { deepLink(it) }
                enterTransition = null
                exitTransition = null
                popEnterTransition = null
                popExitTransition = null
                sizeTransform = null
            }

        navGraphBuilder.destination(networkLoggingBuilder)
        // Each block uses its own local variables, so editing one route's type map or deep links
        // leaves the others untouched.
        val systemLoggingTypeMap: Map<KType, NavType<*>> = emptyMap()
        val systemLoggingDeepLinks: List<NavDeepLink> = emptyList()
        val systemLoggingBuilder: ComposeNavigatorDestinationBuilder =
            ComposeNavigatorDestinationBuilder(
                navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java), SystemLogging::class,
                systemLoggingTypeMap,
                DebugPanelScreenContents.systemLoggingContent)
                .apply {
                systemLoggingDeepLinks.forEach { deepLink(it) }
                enterTransition = null
                exitTransition = null
                popEnterTransition = null
                popExitTransition = null
                sizeTransform = null
            }

        navGraphBuilder.destination(systemLoggingBuilder)
        // IpConnect follows the same sequence; only the route class and content lambda differ from
        // the blocks above.
        val ipConnectTypeMap: Map<KType, NavType<*>> = emptyMap()
        val ipConnectDeepLinks: List<NavDeepLink> = emptyList()
        val ipConnectBuilder: ComposeNavigatorDestinationBuilder =
            ComposeNavigatorDestinationBuilder(
                navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java), IpConnect::class,
                ipConnectTypeMap, DebugPanelScreenContents.ipConnectContent).apply {
                ipConnectDeepLinks.forEach { deepLink(it) }
                enterTransition = null
                exitTransition = null
                popEnterTransition = null
                popExitTransition = null
                sizeTransform = null
            }

        navGraphBuilder.destination(ipConnectBuilder)
        // SubscriptionConfigs and ShieldSubscriptionConfigs get separate destinations, each with
        // its own content lambda.
        val subscriptionConfigsTypeMap: Map<KType, NavType<*>> = emptyMap()
        val subscriptionConfigsDeepLinks: List<NavDeepLink> = emptyList()
        val subscriptionConfigsBuilder: ComposeNavigatorDestinationBuilder =
            ComposeNavigatorDestinationBuilder(
                navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java), SubscriptionConfigs::class,
                subscriptionConfigsTypeMap,
                DebugPanelScreenContents.subscriptionConfigsContent)
                .apply {
                subscriptionConfigsDeepLinks.forEach { deepLink(it) }
                enterTransition = null
                exitTransition = null
                popEnterTransition = null
                popExitTransition = null
                sizeTransform = null
            }

        navGraphBuilder.destination(subscriptionConfigsBuilder)
        // The route class goes in the second constructor argument, and its serial name decides
        // which destination a navigate call with ShieldSubscriptionConfigs matches.
        val shieldSubscriptionConfigsTypeMap: Map<KType, NavType<*>> = emptyMap()
        val shieldSubscriptionConfigsDeepLinks: List<NavDeepLink> = emptyList()
        val shieldSubscriptionConfigsBuilder: ComposeNavigatorDestinationBuilder =
            ComposeNavigatorDestinationBuilder(
                navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java),
                ShieldSubscriptionConfigs::class, shieldSubscriptionConfigsTypeMap,
                DebugPanelScreenContents.shieldSubscriptionConfigsContent).apply {
                shieldSubscriptionConfigsDeepLinks.forEach { deepLink(it) }
                enterTransition = null
                exitTransition = null
                popEnterTransition = null
                popExitTransition = null
                sizeTransform = null
            }

        navGraphBuilder.destination(shieldSubscriptionConfigsBuilder)
        // ElbeRex needs no arguments, so its type map is empty like every other map here.
        val elbeRexTypeMap: Map<KType, NavType<*>> = emptyMap()
        val elbeRexDeepLinks: List<NavDeepLink> = emptyList()
        val elbeRexBuilder: ComposeNavigatorDestinationBuilder =
            ComposeNavigatorDestinationBuilder(
                navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java), ElbeRex::class,
                elbeRexTypeMap,
                DebugPanelScreenContents.elbeRexContent)
                .apply {
                elbeRexDeepLinks.forEach { deepLink(it) }
                enterTransition = null
                exitTransition = null
                popEnterTransition = null
                popExitTransition = null
                sizeTransform = null
            }

        navGraphBuilder.destination(elbeRexBuilder)
        // Adding an entry to rootDevApiDeepLinks would be enough to register a deep link for this
        // screen, since the forEach below passes each one to deepLink.
        val rootDevApiTypeMap: Map<KType, NavType<*>> = emptyMap()
        val rootDevApiDeepLinks: List<NavDeepLink> = emptyList()
        val rootDevApiBuilder: ComposeNavigatorDestinationBuilder =
            ComposeNavigatorDestinationBuilder(
                navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java), RootDevApi::class,
                rootDevApiTypeMap,
                DebugPanelScreenContents.rootDevApiContent)
                .apply {
                rootDevApiDeepLinks.forEach { deepLink(it) }
                enterTransition = null
                exitTransition = null
                popEnterTransition = null
                popExitTransition = null
                sizeTransform = null
            }

        navGraphBuilder.destination(rootDevApiBuilder)
        // DevApi is registered apart from RootDevApi; the two routes have different serial names
        // and content lambdas.
        val devApiTypeMap: Map<KType, NavType<*>> = emptyMap()
        val devApiDeepLinks: List<NavDeepLink> = emptyList()
        val devApiBuilder: ComposeNavigatorDestinationBuilder =
            ComposeNavigatorDestinationBuilder(
                navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java), DevApi::class,
                devApiTypeMap, DebugPanelScreenContents.devApiContent)
                .apply {
                devApiDeepLinks.forEach { deepLink(it) }
                enterTransition = null
                exitTransition = null
                popEnterTransition = null
                popExitTransition = null
                sizeTransform = null
            }

        navGraphBuilder.destination(devApiBuilder)
        // DevAuth repeats the pattern. Leaving out the destination call after this block would
        // drop the screen from the graph even though its provider still exists.
        val devAuthTypeMap: Map<KType, NavType<*>> = emptyMap()
        val devAuthDeepLinks: List<NavDeepLink> = emptyList()
        val devAuthBuilder: ComposeNavigatorDestinationBuilder =
            ComposeNavigatorDestinationBuilder(
                navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java), DevAuth::class,
                devAuthTypeMap,
                DebugPanelScreenContents.devAuthContent)
                .apply {
                devAuthDeepLinks.forEach { deepLink(it) }
                enterTransition = null
                exitTransition = null
                popEnterTransition = null
                popExitTransition = null
                sizeTransform = null
            }

        navGraphBuilder.destination(devAuthBuilder)
        // SyleVia has the same empty type map and deep links as the other routes.
        val syleViaTypeMap: Map<KType, NavType<*>> = emptyMap()
        val syleViaDeepLinks: List<NavDeepLink> = emptyList()
        val syleViaBuilder: ComposeNavigatorDestinationBuilder =
            ComposeNavigatorDestinationBuilder(
                navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java), SyleVia::class,
                syleViaTypeMap,
                DebugPanelScreenContents.syleViaContent)
                .apply {
                syleViaDeepLinks.forEach { deepLink(it) }
                enterTransition = null
                exitTransition = null
                popEnterTransition = null
                popExitTransition = null
                sizeTransform = null
            }

        navGraphBuilder.destination(syleViaBuilder)
        // AFLink is the twelfth and last route added by register.
        val aFLinkTypeMap: Map<KType, NavType<*>> = emptyMap()
        val aFLinkDeepLinks: List<NavDeepLink> = emptyList()
        val aFLinkBuilder: ComposeNavigatorDestinationBuilder =
            ComposeNavigatorDestinationBuilder(
                navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java), AFLink::class,
                aFLinkTypeMap, DebugPanelScreenContents.afLinkContent).apply {
                // The empty list makes this loop do nothing, as in the other blocks.
                aFLinkDeepLinks.forEach { deepLink(it) }
                enterTransition = null
                exitTransition = null
                popEnterTransition = null
                popExitTransition = null
                sizeTransform = null
            }

        // Nothing in register sets a start destination; the NavGraphBuilder passed in by the
        // caller must supply one.
        navGraphBuilder.destination(aFLinkBuilder)
    }
}
