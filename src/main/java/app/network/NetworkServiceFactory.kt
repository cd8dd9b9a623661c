/*
 * Builds Retrofit services. createService picks a Gson or scalars converter, builds a new OkHttp
 * client for each call and creates the service from kClass. Each client rewrites URLs through
 * RestSettings.redirect, uses 30-second timeouts and allows cleartext and compatible TLS. It runs
 * HeaderInterceptor with the given handlers as a network interceptor. When logging is enabled, an
 * HTTP logging interceptor sends each line to the logger provider.
 */
package app.network

import android.content.Context
import app.event.handler.HeaderInterceptor
import app.networklog.LogLevel
import app.networklog.NetworkLoggerProvider
import app.event.handler.ResultHandler
import app.repository.RepositoryFactory
import network.rest.RestSettings
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

class NetworkServiceFactory(
    private val networkLoggerProvider: NetworkLoggerProvider,
    private val context: Context
) : RepositoryFactory {

    override fun <T : Any> createService(
        baseUrl: String, kClass: KClass<T>, headers: List<ResultHandler>,
        isJson: Boolean, invokeOnCloseImmediately: Boolean
    ): T {
        // Each service gets its own OkHttpClient, so services built by separate calls don't share
        // a connection pool or dispatcher.
        return createRetrofitBuilder(baseUrl, isJson)
            .client(buildClient(headers))
            .build()
            .create(kClass.java)
    }

    /**
     * Whether logging is on is checked once, when the client is built; turning it on or off later
     * doesn't change clients that already exist.
     */
    private fun buildClient(headers: List<ResultHandler>) = if (networkLoggerProvider.isLoggingEnabled()) {
        createLoggingClientBuilder()
    } else {
        createBaseClientBuilder()
    }
        .addNetworkInterceptor(HeaderInterceptor(headers))
        .build()

    private fun createRetrofitBuilder(baseUrl: String, isJson: Boolean): Retrofit.Builder {
        // With isJson, bodies are converted to and from typed objects by Gson; otherwise only
        // String and primitive bodies can be handled, through the scalars converter.
        val factory = if (isJson) {
            GsonConverterFactory.create()
        } else {
            ScalarsConverterFactory.create()
        }
        return Retrofit.Builder()
            .addConverterFactory(factory)
            .baseUrl(baseUrl)
    }

    private fun createLoggingClientBuilder(): OkHttpClient.Builder {
        // Blocks until the current log level is known
        return runBlocking {
            val loggingInterceptor =
                HttpLoggingInterceptor { message -> networkLoggerProvider.logMessage(message) }
            // Only the first emitted level is used, so a later change to the log level doesn't
            // reach this client.
            val logLevel = networkLoggerProvider.logLevelFlow().first()
            loggingInterceptor.level = logLevel.mapLogLevel()

            // Application interceptors run in the order they were added, so the logger comes after
            // the redirect step and logs the rewritten URL.
            return@runBlocking createBaseClientBuilder()
                .addInterceptor(loggingInterceptor)
        }
    }

    private fun createBaseClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .addInterceptor { chain ->
                // A redirected request keeps the host that the code names in its Host header, as
                // through a proxy, so the backend replacement knows which server was asked.
                val url = chain.request().url
                val redirected = RestSettings.redirect(url)
                // url.host leaves out the port, so a non-default port on the original URL isn't
                // carried in the Host value.
                chain.proceed(chain.request().newBuilder().url(redirected)
                    .apply { if (redirected != url) header("Host", url.host) }.build())
            }
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .connectionSpecs(
                listOf(
                    ConnectionSpec.CLEARTEXT,
                    ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS).build()
                )
            )
    }

    /**
     * The when must cover every LogLevel, so adding a constant won't compile until it is mapped
     * here.
     */
    private fun LogLevel.mapLogLevel(): HttpLoggingInterceptor.Level {
        return when (this) {
            LogLevel.BASIC -> HttpLoggingInterceptor.Level.BASIC
            LogLevel.BODY -> HttpLoggingInterceptor.Level.BODY
            LogLevel.NONE -> HttpLoggingInterceptor.Level.NONE
            LogLevel.HEADERS -> HttpLoggingInterceptor.Level.HEADERS
        }
    }

    companion object
}
