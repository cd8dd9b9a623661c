package app.location

import testing.*
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.location2.LocationGateway
import app.location2.LocationPermissions
import app.location2.LocationService
import app.location2.LocationType
import app.location2.TokenRequestUseCase
import app.location3.LocationScreen
import app.error.AutoConnectRequest
import app.preferences.PreferenceStore
import app.serverconfig.mapper.ConfigPing
import app.user2.SettingsRequest
import app.result2.ErrorResult
import app.result2.Success
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import token.TokenGateway
import vpnconfig.VpnConfigGateway
import java.time.Duration

/**
 * The location catalogue from the backend replacement, its tabs, favourites and the pick of a
 * location, under the Application's modules; what the VPN configuration stored is read from its gateway.
 */
@RunWith(RobolectricTestRunner::class)
class LocationListTest {
    @get:Rule
    val composeRule = ScreenRule()
    private lateinit var koin: Koin
    private lateinit var gateway: LocationGateway
    private lateinit var vpnConfig: VpnConfigGateway

    @Before
    fun setUp() {
        koin = composeRule.underApp()
        deviceOnline(RuntimeEnvironment.getApplication(), composeRule.server)
        gateway = koin.get()
        vpnConfig = koin.get()
    }

    private fun signIn(token: String = "access-token") = runBlocking { koin.get<TokenGateway>().saveAccessToken(token) }

    /** The region that the VPN configuration stored (its store's key; the app reads none back). */
    private fun region() = runBlocking { koin.get<PreferenceStore>(named("vpn_config")).getString("field_region").first() }

    private fun sync(force: Boolean) = runBlocking {
        koin.get<TokenRequestUseCase>().execute(TokenRequestUseCase.ForceUpdateRequest(force)).await()
    }

    private fun tabs() = runBlocking {
        val provider = koin.get<LocationService>()
        (provider.execute(LocationService.Request(LocationService.Source.LOCATION)).await() as Success).value.locations!!
    }

    @Test
    fun catalogueSyncsIntoTabsGroupedByCountryWithFrankfurtsPing() {
        signIn()
        // Frankfurt's ping as the app's ping run records it
        vpnConfig.updatePing(ConfigPing("de", 150))
        assertTrue(sync(force = true) is Success)
        val tabs = tabs()
        assertEquals(listOf("All locations", "Streaming"), tabs.keys.map { it.name })
        val all = tabs.entries.first { it.key.id == "0.1" }.value
        // The gateway blocks no region: London stays, as in the backend's catalogue.
        assertEquals(listOf(listOf("New York", "Los Angeles"), listOf("Frankfurt"), listOf("Amsterdam"), listOf("London")),
            all.map { group -> group.locations.map { it.vpnLocation!!.description } })
        val frankfurt = all[1].locations.single()
        assertEquals(3, frankfurt.qualitySignal)
        assertEquals("de", frankfurt.vpnLocation!!.region)
        // Named by its country, described by its city: the pair the screens print.
        assertEquals("Germany", frankfurt.vpnLocation!!.name)
        // The optimal entry leads the last tab.
        assertEquals(LocationType.OPTIMAL, tabs.values.last().first().locations.single().type)
    }

    @Test
    fun aFreshCatalogueIsNotFetchedAgainAndAFailedFetchKeepsTheOldTime() {
        // A server that is down: the fetch fails.
        network.rest.RestSettings.baseUrl = stubs.backend.BackendServer(0).apply { close() }.baseUrl()
        assertTrue(sync(force = true) is ErrorResult)
        assertNull(runBlocking { gateway.lastRequestTimeFlow().first() })
        // The catalogue is served with no account (the request then has no token).
        network.rest.RestSettings.baseUrl = composeRule.server.baseUrl()
        assertTrue(sync(force = false) is Success)
        val fetchedAt = runBlocking { gateway.lastRequestTimeFlow().first() }
        assertTrue(sync(force = false) is Success)
        assertEquals(fetchedAt, runBlocking { gateway.lastRequestTimeFlow().first() })
    }

    @Test
    fun pickingALocationConfiguresTheVpnAndBecomesTheSelection() = runBlocking {
        signIn()
        assertTrue(sync(force = true) is Success)
        val frankfurt = tabs().values.first()[1].locations.single().vpnLocation!!
        val result = koin.get<LocationPermissions>().execute(LocationPermissions.Params(frankfurt)).await()
        assertTrue(result is Success)
        assertEquals("de", region())
        assertEquals(frankfurt, gateway.selectedLocation.first())
        gateway.setFavorite("l.de+0.1", true)
        gateway.setFavorites(mapOf("l.nl+0.1" to true, "l.de+0.1" to false))
        assertEquals(setOf("l.nl+0.1"), gateway.favoriteFlow.first())
    }

    @Test
    fun theDefaultSettingsAfterASignInSelectTheServersLocationAndProtocol() = runBlocking {
        val settings = koin.get<SettingsRequest>()
        // Without a session the server refuses: neither the VPN configuration nor the selection changes.
        assertTrue(settings.execute(AutoConnectRequest()).await() is ErrorResult)
        assertNull(region())
        assertNull(vpnConfig.automaticProtocolFlow().first())
        assertNull(gateway.selectedLocation.first())

        signIn(signUp(composeRule.server))
        assertTrue(settings.execute(AutoConnectRequest()).await() is Success<*>)
        assertEquals("nl", region())
        assertEquals("wg", vpnConfig.automaticProtocolFlow().first())
        val selected = gateway.selectedLocation.first()!!
        assertEquals("Amsterdam", selected.description)
        assertTrue(selected.isOptimalLocation)
    }

    /** Waits while the main looper runs (the view model resumes on it after each store write). */
    private fun until(condition: () -> Boolean) = composeRule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        condition()
    }

    @Test
    fun whenTheCatalogueFailsToLoadTheScreenShowsItsErrorStateWhoseRetryLoadsIt() {
        network.rest.RestSettings.baseUrl = stubs.backend.BackendServer(0).apply { close() }.baseUrl()
        assertTrue(sync(force = true) is ErrorResult)
        composeRule.setContent { LocationScreen() }
        until { composeRule.onAllNodesWithText("Something went wrong").fetchSemanticsNodes().isNotEmpty() }
        // The server is back: the retry fetches the catalogue and the list shows it.
        network.rest.RestSettings.baseUrl = composeRule.server.baseUrl()
        composeRule.onNodeWithText("Retry").performClick()
        until { composeRule.onAllNodesWithText("Frankfurt").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(composeRule.onAllNodesWithText("Something went wrong").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun theScreenShowsTheCatalogueSearchesMarksAFavoriteAndPicksALocation() {
        signIn()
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
        until { runBlocking { gateway.selectedLocation.first() }?.description == "Amsterdam" }
        assertEquals("nl", region())
        // forgotten, so that the fastest server's pick is seen to store it again
        runBlocking { vpnConfig.setRegion("") }

        // No match offers the selected (else the best) location.
        composeRule.onNode(hasSetTextAction()).performTextClearance()
        composeRule.onNode(hasSetTextAction()).performTextInput("zzz")
        until { composeRule.onAllNodesWithText("Connect to the fastest server").fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithText("Connect to the fastest server").performClick()
        until { region() == "nl" }
        // Each pick asks the main screen (not shown here) to connect; the request, one for the app, is dropped.
        assertNotNull(gateway.connectRequest.value)
        gateway.clearConnectRequest()
    }
}
