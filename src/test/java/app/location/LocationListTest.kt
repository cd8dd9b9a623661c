package app.location

import testing.*
import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.location.di.getLocationModule
import app.location2.LocationGateway
import app.location2.LocationPermissions
import app.location2.LocationService
import app.location2.LocationType
import app.location2.TokenRequestUseCase
import app.location3.LocationScreen
import app.error.AutoConnectRequest
import app.user2.SettingsRequest
import app.manager.VpnManager
import app.result2.ErrorResult
import app.result2.Success
import app.vpn3.VpnManager2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer
import vpnconfig.VpnConfigGateway
import app.location2.Location2
import app.serverconfig.mapper.Credential
import app.servers.ProtocolConfigs
import app.servers.SealedConfig
import java.time.Duration

/** The location catalogue from the backend replacement, its tabs, favourites and the pick of a location. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationListTest {
    private val server = BackendServer(0)
    private val context: Application = RuntimeEnvironment.getApplication()
    private var token: String? = "access-token"
    private val regions = java.util.concurrent.CopyOnWriteArrayList<String>()

    /** The VPN configuration's side of the location list: London's region is blocked. */
    private val vpnConfig = object : VpnConfigGateway {
        override val isDoubleVpnEnabled: Flow<Boolean> = MutableStateFlow(false)
        override fun getBlockedRegions(type: Int) = listOf("gb")
        override fun getUnavailableRegions() = emptyList<String>()
        override fun getPing(region: String): Int? = if (region == "de") 150 else null
        override fun locationsFor(type: Int) = listOf("us-ny", "us-la", "de", "nl", "us-tv")
        override fun customLocations() = emptyList<String>()
        override suspend fun setRegion(region: String) { regions += region }
        override suspend fun setType(type: Int) {}
        override suspend fun clearStore() = TODO()
        override fun observeVpnConfig(): Flow<String?> = flowOf(null)
        // the connect's side, which the location list does not read
        override fun userProtocol() = TODO()
        override fun deviceProtocol() = TODO()
        override suspend fun applyProtocol(protocol: String) { regions += protocol }
        override fun automaticProtocolFlow() = TODO()
        override suspend fun applyDefaultProtocol(protocol: String) { regions += protocol }
        override fun alreTiaEnabledFlow() = TODO()
        override fun alreTiaModeFlow() = TODO()
        override fun includedAppsFlow() = TODO()
        override fun excludedAppsFlow() = TODO()
        override suspend fun setState(enabled: Boolean) = TODO()
        override suspend fun setSplitTunnelingMode(mode: Int) = TODO()
        override suspend fun excludePackage(packageName: String, type: Int) = TODO()
        override suspend fun routePackage(packageName: String, type: Int) = TODO()
        override fun customDnsEnabledFlow() = TODO()
        override fun customDnsFlow() = TODO()
        override fun privateKeyFlow() = TODO()
        override suspend fun publicKeyFlow(privateKey: String) = TODO()
        override fun tokenFlow() = TODO()
        override suspend fun saveToken(token: app.serverconfig.mapper.Token) = TODO()
        override fun freemiumFlow() = TODO()
        override suspend fun setFreemiumState(registered: Boolean) = TODO()
        override suspend fun fetchToken() = TODO()
        override suspend fun fetchFreemiumConfigs(authorization: String) = TODO()
        override suspend fun saveFreemiumConfigs(configs: Array<app.serverconfig.mapper.FreemiumConfigs>) = TODO()
        override fun freemiumConfigsFlow() = TODO()
        override fun credentialFlow() = TODO()
        override fun lastFetchTime() = TODO()
        override suspend fun requestCredential(tag: String, token: String) = TODO()
        override suspend fun saveCredential(credential: Credential) = TODO()
        override suspend fun saveFetchTime(time: Long) = TODO()
        override suspend fun fetchRegionConfig(protocol: String, region: String) = TODO()
        override suspend fun fetchServerConfig(token: String, protocol: String, location: Location2, publicKey: String) = TODO()
        override suspend fun getServerConfig(username: String, password: String, publicKey: String, domain: String) = TODO()
        override suspend fun saveConfig(config: SealedConfig) = TODO()
        override fun currentConfigFlow() = TODO()
        override fun lastRefreshTimeFlow() = TODO()
        override fun serverConfigsFlow() = TODO()
        override suspend fun fetchRemoteServerConfigs() = TODO()
        override suspend fun saveServerConfigs(configs: ProtocolConfigs) = TODO()
        override suspend fun updateConfig(token: String, region: String) = TODO()
        override suspend fun reportStatus(id: Int, onlineStatus: Int) = TODO()
        override fun setPinging(pinging: Boolean) = TODO()
        override suspend fun getServers() = TODO()
        override fun updatePing(ping: app.serverconfig.mapper.ConfigPing) = TODO()
    }

    private val tokens = TestTokens({ token }, { ErrorResult(emptyList()) })

    @get:Rule
    val composeRule = ScreenRule()
    private lateinit var koin: Koin
    private lateinit var gateway: LocationGateway

    @Before
    fun setUp() {
        deviceOnline(context, server)
        // The Application's modules that the location list uses; the other parts' bindings that
        // their modules (not built yet) give are the last module.
        koin = startKoin {
            androidContext(context)
            modules(baseModules() + listOf(getLocationModule(), app.user2.userModule, cloaking.cloakingModule, otherPartsModule(tokens) {
                single<VpnConfigGateway> { vpnConfig }
                single<VpnManager> { VpnManager2() }
            }))
        }.koin
        gateway = koin.get()
    }

    @After
    fun tearDown() {
        stopApp(server)
    }

    private fun sync(force: Boolean) = runBlocking {
        koin.get<TokenRequestUseCase>().execute(TokenRequestUseCase.ForceUpdateRequest(force)).await()
    }

    private fun tabs() = runBlocking {
        val provider = koin.get<LocationService>()
        (provider.execute(LocationService.Request(LocationService.Source.LOCATION)).await() as Success).value.locations!!
    }

    @Test
    fun catalogueSyncsIntoTabsGroupedByCountryWithoutBlockedRegions() {
        assertTrue(sync(force = true) is Success)
        val tabs = tabs()
        assertEquals(listOf("All locations", "Streaming"), tabs.keys.map { it.name })
        val all = tabs.entries.first { it.key.id == "0.1" }.value
        assertEquals(listOf(listOf("New York", "Los Angeles"), listOf("Frankfurt"), listOf("Amsterdam")),
            all.map { group -> group.locations.map { it.vpnLocation!!.name } })
        val frankfurt = all[1].locations.single()
        assertEquals(3, frankfurt.qualitySignal)
        assertEquals("de", frankfurt.vpnLocation!!.region)
        // The optimal entry leads the last tab.
        assertEquals(LocationType.OPTIMAL, tabs.values.last().first().locations.single().type)
    }

    @Test
    fun aFreshCatalogueIsNotFetchedAgainAndAFailedFetchKeepsTheOldTime() {
        token = ""
        assertTrue(sync(force = true) is ErrorResult)
        assertNull(runBlocking { gateway.lastRequestTimeFlow().first() })
        token = "access-token"
        assertTrue(sync(force = false) is Success)
        val fetchedAt = runBlocking { gateway.lastRequestTimeFlow().first() }
        assertTrue(sync(force = false) is Success)
        assertEquals(fetchedAt, runBlocking { gateway.lastRequestTimeFlow().first() })
    }

    @Test
    fun pickingALocationConfiguresTheVpnAndBecomesTheSelection() = runBlocking {
        assertTrue(sync(force = true) is Success)
        val frankfurt = tabs().values.first()[1].locations.single().vpnLocation!!
        val result = koin.get<LocationPermissions>().execute(LocationPermissions.Params(frankfurt)).await()
        assertTrue(result is Success)
        assertEquals(listOf("de"), regions)
        assertEquals(frankfurt, gateway.selectedLocation.first())
        gateway.setFavorite("l.de+0.1", true)
        gateway.setFavorites(mapOf("l.nl+0.1" to true, "l.de+0.1" to false))
        assertEquals(setOf("l.nl+0.1"), gateway.favoriteFlow.first())
    }

    @Test
    fun theDefaultSettingsAfterASignInSelectTheServersLocationAndProtocol() = runBlocking {
        val settings = koin.get<SettingsRequest>()
        // Without a session the server refuses: neither the VPN configuration nor the selection changes.
        token = ""
        assertTrue(settings.execute(AutoConnectRequest()).await() is ErrorResult)
        assertEquals(emptyList<String>(), regions)
        assertNull(gateway.selectedLocation.first())

        token = signUp(server)
        assertTrue(settings.execute(AutoConnectRequest()).await() is Success<*>)
        assertEquals(listOf("nl", "wg"), regions)
        val selected = gateway.selectedLocation.first()!!
        assertEquals("Amsterdam", selected.name)
        assertTrue(selected.isOptimalLocation)
    }

    /** Waits while the main looper runs (the view model resumes on it after each store write). */
    private fun until(condition: () -> Boolean) = composeRule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        condition()
    }

    @Test
    fun theScreenShowsTheCatalogueSearchesMarksAFavoriteAndPicksALocation() {
        assertTrue(sync(force = true) is Success)
        composeRule.setContent { LocationScreen() }
        until { composeRule.onAllNodesWithText("Frankfurt").fetchSemanticsNodes().isNotEmpty() }
        // The Streaming tab holds its own locations.
        composeRule.onAllNodesWithText("Streaming").onFirst().performClick()
        until { composeRule.onAllNodesWithText("US Streaming").fetchSemanticsNodes().isNotEmpty() }
        composeRule.onAllNodesWithText("All locations").onFirst().performClick()
        until { composeRule.onAllNodesWithText("US Streaming").fetchSemanticsNodes().isEmpty() }

        // A favourite goes before the other locations that are as available (name order, Z to A, until then).
        fun top(text: String) = composeRule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
        assertTrue(top("United States") < top("Amsterdam"))
        composeRule.onNodeWithContentDescription("Add to favorites: Netherlands").performClick()
        until { runBlocking { gateway.favoriteFlow.first() } == setOf("l.nl+0.1") && top("Amsterdam") < top("United States") }

        composeRule.onNodeWithText("United States").performClick()
        // The sort puts a country's cities in name order (the catalogue's order until then).
        assertTrue(top("New York") < top("Los Angeles"))
        composeRule.onNodeWithText("Sort").performClick()
        until { top("Los Angeles") < top("New York") }

        composeRule.onNode(hasSetTextAction()).performTextInput("amst")
        until { composeRule.onAllNodesWithText("Frankfurt").fetchSemanticsNodes().isEmpty() }
        composeRule.onNodeWithText("Amsterdam").performClick()
        until { runBlocking { gateway.selectedLocation.first() }?.name == "Amsterdam" }
        assertEquals(listOf("nl"), regions)

        // No match offers the selected (else the best) location.
        composeRule.onNode(hasSetTextAction()).performTextClearance()
        composeRule.onNode(hasSetTextAction()).performTextInput("zzz")
        until { composeRule.onAllNodesWithText("Connect to the fastest server").fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithText("Connect to the fastest server").performClick()
        until { regions == listOf("nl", "nl") }
    }
}
