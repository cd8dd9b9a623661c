/*
 * Tests a request dispatcher that ClientFactoryImpl builds for a Retrofit interface, against a
 * MockWebServer whose dispatcher answers by path. The shadowed ConnectivityManager first reports
 * no internet capability, and the request comes back as an ApiError with the no-network status.
 * Once internet is added, the same dispatcher reaches the server at RestSettings.baseUrl and sends
 * the header from its ResultHandler. A 422 body is then parsed into the error's code and its
 * message and code entries. Koin is started with only the Android context.
 */
package network.rest

import android.app.Application
import api.ApiError
import api.ApiSuccess
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.event.handler.ResultHandler
import client.ErrorCodes
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import kotlinx.coroutines.runBlocking
import network2.ClientFactoryImpl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.android.ext.koin.androidContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.http.GET
import testing.stopApp

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RestDispatcherTest {
    interface PingApi {
        @GET("v1/ping")
        suspend fun ping(): Map<String, String>

        @GET("v1/refused")
        suspend fun refused(): Map<String, String>
    }

    private val server = MockWebServer()

    @After
    fun tearDown() {
        stopApp(server)
    }

    @Test
    fun requestsWaitForANetworkGoToTheBaseUrlSettingAndServerErrorsAreParsed() = runBlocking {
        val context: Application = RuntimeEnvironment.getApplication()
        startKoin { androidContext(context) }
        val languages = mutableListOf<String?>()
        server.dispatcher = object : Dispatcher() {
            // Records the X-Lang header of each ping that arrives; any path other than the two API
            // ones gets a 404.
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/v1/ping" -> MockResponse().setBody("""{"pong":"1"}""").also { languages += request.getHeader("X-Lang") }
                "/v1/refused" -> MockResponse().setResponseCode(422).setBody("""{"errors":[{"message":"bad","code":5,"status":422}]}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        // Points the base URL setting at the mock server; the list passed below holds another
        // host, yet the pings are recorded by this server.
        RestSettings.baseUrl = server.url("/").toString()
        // The handler's map supplies the X-Lang header, "en", which the server records.
        val dispatcher = ClientFactoryImpl().createRequest(PingApi::class, listOf("https://main.example"), listOf(ResultHandler { mapOf("X-Lang" to "en") }))

        // Offline, nothing is sent and the no-network code comes back.
        val offline = dispatcher.executeRequest { api -> ApiSuccess((api as PingApi).ping()) } as ApiError
        assertEquals(listOf(ErrorCodes.codeNoNetwork()), offline.errors.map { it.status })
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        // Adding NET_CAPABILITY_INTERNET to the active network is what lets the next call go out.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })

        val ok = dispatcher.executeRequest { api -> ApiSuccess((api as PingApi).ping()) }
        assertEquals(mapOf("pong" to "1"), (ok as ApiSuccess<*>).value)
        // One entry only: the offline ping never reached the server.
        assertEquals(listOf("en"), languages)

        val failed = dispatcher.executeRequest { api -> ApiSuccess((api as PingApi).refused()) } as ApiError
        assertEquals(422, failed.code)
        // The pairs come from the body's errors array, "bad" with code 5.
        assertEquals(listOf("bad" to 5), failed.errors.map { it.message to it.code })
    }
}
