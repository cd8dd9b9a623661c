package app.location

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import api2.LocationApi
import app.chat.flow.LocationRepository
import app.errors.impl.ErrorRegistryImpl
import app.location2.LocationGatewayImpl
import app.location2.LocationPermissions
import app.location2.LocationService
import app.location2.LocationType
import app.location2.TokenRequestUseCase
import app.result2.ErrorResult
import app.result2.Success
import com.brivono.data.store.global.LocationDatabase
import crypto.KeystoreCipher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import network.rest.RestSettings
import network2.ClientFactoryImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import preferences.EncryptedPreferences
import remotesource.LocationStore
import stubs.backend.BackendServer
import token.TokenGateway
import vpnconfig.VpnConfigGateway
import app.location2.Location2
import app.serverconfig.mapper.Credential
import app.servers.RegionConfig
import app.servers.SealedConfig

/** The location catalogue from the backend replacement, its tabs, favourites and the pick of a location. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationListTest {
    private val server = BackendServer(0)
    private val context: Application = RuntimeEnvironment.getApplication()
    private var token: String? = "access-token"
    private val regions = mutableListOf<String>()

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
        override fun observeVpnConfig(): Flow<String?> = flowOf(null)
        // the connect's side, which the location list does not read
        override fun userProtocol() = TODO()
        override fun deviceProtocol() = TODO()
        override suspend fun applyProtocol(protocol: String) = TODO()
        override fun automaticProtocolFlow() = TODO()
        override fun alreTiaEnabledFlow() = TODO()
        override fun alreTiaModeFlow() = TODO()
        override fun includedAppsFlow() = TODO()
        override fun excludedAppsFlow() = TODO()
        override fun customDnsEnabledFlow() = TODO()
        override fun customDnsFlow() = TODO()
        override fun privateKeyFlow() = TODO()
        override fun publicKeyFlow(privateKey: String) = TODO()
        override fun tokenFlow() = TODO()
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
        override suspend fun saveServerConfigs(configs: List<RegionConfig>) = TODO()
    }

    private val tokens = object : TokenGateway {
        override val tokenFlow: Flow<String?> get() = flowOf(token)
        override suspend fun refreshTokenAsync(accessToken: String) = TODO()
        override suspend fun saveAccessToken(token: String) = TODO()
        override suspend fun saveRefreshToken(token: String) = TODO()
        override suspend fun clearTokens() = TODO()
        override suspend fun saveUserName(userName: String?) = TODO()
        override suspend fun observeTokens() = TODO()
    }

    private lateinit var gateway: LocationGatewayImpl

    @Before
    fun setUp() {
        startKoin { androidContext(context) }
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        RestSettings.baseUrl = server.baseUrl()
        // Joined as app/location/di/LocationModuleKt.kt joins them.
        fun prefs(name: String) = EncryptedPreferences(context, name, true, KeystoreCipher())
        val repository = LocationRepository(prefs("locations_prefs"), prefs("all_locations_prefs"), prefs("remember"),
            LocationDatabase.getDatabase(context).locationIpDao())
        val dispatcher = ClientFactoryImpl().createRequest(LocationApi::class, listOf("https://geo.main.example"))
        gateway = LocationGatewayImpl(LocationStore(dispatcher), repository)
    }

    @After
    fun tearDown() {
        RestSettings.baseUrl = null
        server.close()
        stopKoin()
    }

    private fun sync(force: Boolean) = runBlocking {
        ThrottledLocationRequester(ErrorRegistryImpl(), tokens, gateway)
            .execute(TokenRequestUseCase.ForceUpdateRequest(force)).await()
    }

    private fun tabs() = runBlocking {
        val provider = LocationListProvider(context, gateway, BestLocationResolver(gateway, context, vpnConfig), vpnConfig)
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
        val result = ConnectUseCase(gateway, vpnConfig).execute(LocationPermissions.Params(frankfurt)).await()
        assertTrue(result is Success)
        assertEquals(listOf("de"), regions)
        assertEquals(frankfurt, gateway.selectedLocation.first())
        gateway.setFavorite("l.de+0.1", true)
        gateway.setFavorites(mapOf("l.nl+0.1" to true, "l.de+0.1" to false))
        assertEquals(setOf("l.nl+0.1"), gateway.favoriteFlow.first())
    }
}
