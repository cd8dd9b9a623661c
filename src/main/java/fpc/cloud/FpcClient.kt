/*
 * Uploads batches of detections as JSON through a Retrofit service that initNetwork builds, so
 * initNetwork must run before sendDetections. Each upload wraps the detections with a freshly
 * built Metadata and posts them. A successful response body is passed to DetectionResponseHandler,
 * and a failed status throws.
 */
package fpc.cloud

import app.init.RenreroState
import app.vdf.DetectionResponseHandler
import com.brarilia.renrero.solteZo.SolteZoConfig
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import network.rest.RestSettings
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object FpcClient {
    /**
     * Set only by initNetwork, so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var networkService: FpcApi

    suspend fun sendDetections(detections: List<Detection>): List<DetectionExtra?> =
        uploadDetections(detections, networkService)

    /**
     * Uses the service passed in rather than the stored field, so any FpcApi implementation works
     * here.
     */
    suspend fun uploadDetections(
        detections: List<Detection>,
        networkService: FpcApi
    ) : List<DetectionExtra?> {
        val requestBody = FpcRequestData(metadata = Metadata(), detections = detections);
        val response = networkService.sendDetection("XXXXXXXXXX", requestBody);

        return if (response.isSuccessful) {
            val body = response.body()
            DetectionResponseHandler.handle(body);

            // A successful call returns an empty list, and the results are handled only through
            // DetectionResponseHandler.
            emptyList()
        } else {
            // A non-2xx status such as 503 throws, with that code in the message.
            throw Throwable("Unsuccessful APC call, HTTP error code: ${response.code()}");
        }
    }

    fun initNetwork() {
        // Timeouts are in seconds, and solteZoConfig must be set before this runs.
        val okHttpClientBuilder = OkHttpClient.Builder()
            .connectTimeout(RenreroState.solteZoConfig!!.connectTimeout, TimeUnit.SECONDS)
            .readTimeout(RenreroState.solteZoConfig!!.readTimeout, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(MAX_IDLE_CONNECTIONS, KEEP_ALIVE_DURATION, TimeUnit.SECONDS))

        // A proxy is added only when the config has one.
        RenreroState.solteZoConfig?.proxy?.let {
            val address = InetSocketAddress(it.url, it.port)
            okHttpClientBuilder.proxy(Proxy(Proxy.Type.HTTP, address))
        }
        // The base-URL setting points the service's host at this machine.
        okHttpClientBuilder.addInterceptor { chain -> chain.proceed(chain.request().newBuilder().url(RestSettings.redirect(chain.request().url)).build()) }
        networkService = Retrofit.Builder()
            .client(okHttpClientBuilder.build())
            .baseUrl(FPC_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(FpcApi::class.java)
    }

    /**
     * The pool keeps up to 5 idle connections, and each is dropped after 10 idle seconds.
     */
    private const val MAX_IDLE_CONNECTIONS = 5
    private const val KEEP_ALIVE_DURATION = 10L
    private const val FPC_BASE_URL = "https://fpc-rest.example/"
}
