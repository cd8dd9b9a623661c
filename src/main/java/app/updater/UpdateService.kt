/*
 * Declares a Retrofit download call that takes a full URL and builds the client behind it.
 * create() builds an escaped User-Agent from SDK, engine and device details, and pins certificates
 * for each configured update server. It also sets timeouts, a one-connection pool and an optional
 * HTTP proxy from the updater config. Requests pass through the interceptors in the order they are
 * added: URL redirection, then the User-Agent and traffic-stats tag, then NetworkStatsInterceptor.
 * updaterConfig must be set before create() is called, because both timeouts are force-unwrapped.
 */
package app.updater

import android.net.TrafficStats
import android.net.Uri
import android.os.Build
import app.init.RenreroState
import app.update.net.NetworkStatsInterceptor
import com.brarilia.renrero.RenreroLibController
import java.net.InetSocketAddress
import java.net.Proxy
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import network.rest.RestSettings
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

interface UpdateService {

    @GET
    suspend fun download(@Url url: String): ResponseBody

    companion object ServiceFactory {

        private fun addUserAgent(userAgent: String, chain: Interceptor.Chain): Response {
            val request = chain.request()
            // Tags socket traffic on this thread with the request's tag, or with 0x2000 when the
            // request has none.
            TrafficStats.setThreadStatsTag((request.tag() ?: 0x2000) as Int)
            // header() replaces any User-Agent already set instead of adding a second one.
            val requestWithUserAgent = request.newBuilder()
                .header("User-Agent", userAgent)
                .build()
            // proceed() passes the rebuilt request on, so the next interceptor sees the tag and
            // the header.
            return chain.proceed(requestWithUserAgent)
        }

        /**
         * Accepts the characters from space through '~' (0x20 to 0x7E) plus tab. DEL, control
         * characters and all non-ASCII characters count as unprintable.
         */
        private fun Char.isPrintable() = (' ' <= this && this < '\u007f') || this == '\t'

        // Replaces characters outside printable ASCII with their upper-case hex code.
        private fun String.escapeHeaderValue(): String =
            toCharArray().fold(StringBuilder()) { builder, char ->
                if (char.isPrintable()) builder.append(char)
                else builder.append("0x" + char.code.toString(16).uppercase(Locale.US))
            }.toString()

        /**
         * Retrofit throws if the base address has a path that does not end in '/'.
         */
        fun create(baseAddress: String): UpdateService {
            // Built once per client, so the date is the client's creation time. Escaping keeps
            // OkHttp from rejecting non-ASCII device strings in the header.
            val userAgent = String.format(
                Locale.US,
                "@AUVI@1.0;RENRERO-MAVUpdate/%s (%s; RENRERO; ; AVE %s; VDF %s; %s %d (%s %s %s) %s; ; ; ; ; ; ; )",
                RenreroState.sdkVersion,
                RenreroState.packageName,
                RenreroLibController.localScannerController.engineVersion,
                RenreroLibController.localScannerController.vdfVersion,
                "Android API ",
                Build.VERSION.SDK_INT,
                Build.MANUFACTURER,
                Build.MODEL,
                Build.FINGERPRINT,
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(Date())
            ).escapeHeaderValue()

            val certificatePinner = CertificatePinner.Builder()
                .apply {
                    // Each pin is bound to the host parsed from the address. A bare name with no
                    // scheme, such as "updates.example", parses to no host and is used as it
                    // stands. With no config the pinner is empty.
                    RenreroState.updaterConfig?.updateServers?.forEach { server ->
                        server.sslPins.forEach { sslPin ->
                            add((Uri.parse(server.address).host ?: server.address), sslPin)
                        }
                    }
                }.build()

            // A null config or timeout throws NullPointerException here. Caching is off, and the
            // pool keeps at most one idle connection, for 10 seconds.
            return OkHttpClient()
                .newBuilder()
                .connectTimeout(
                    RenreroState.updaterConfig?.connectTimeout!!,
                    TimeUnit.SECONDS
                )
                .readTimeout(
                    RenreroState.updaterConfig?.readTimeout!!,
                    TimeUnit.SECONDS
                ).cache(null)
                .certificatePinner(certificatePinner)
                .connectionPool(ConnectionPool(1, 10, TimeUnit.SECONDS))
                .apply {
                    // With a null or empty host no proxy is set. Otherwise an HTTP proxy uses the
                    // configured host and port.
                    if (RenreroState.updaterConfig?.proxyHost.isNullOrEmpty()) return@apply

                    proxy(
                        Proxy(
                            Proxy.Type.HTTP, InetSocketAddress(
                                RenreroState.updaterConfig!!.proxyHost,
                                RenreroState.updaterConfig!!.proxyPort
                            )
                        )
                    )
                }
                // The base-URL setting points the update server's host at this machine.
                .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().url(RestSettings.redirect(chain.request().url)).build()) }
                .addInterceptor { chain -> addUserAgent(userAgent, chain) }
                .addInterceptor(NetworkStatsInterceptor())
                .build()
                .let { okHttpClient ->
                    Retrofit.Builder()
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(baseAddress)
                        .build()
                        .create(UpdateService::class.java)
                }
        }
    }
}
