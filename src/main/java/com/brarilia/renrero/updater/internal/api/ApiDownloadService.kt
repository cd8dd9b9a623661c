/*
 * Creates the service used to download update files. createService builds an HTTP client with
 * these parts: certificate pins for every configured update server, connect and read timeouts from
 * the updater config, and no cache. It adds an interceptor that tags traffic and sets a User-Agent
 * describing the app and device, then DownloadInterceptor, and an HTTP proxy when one is
 * configured. The client and base address go to a builder chain that returns the
 * ApiDownloadService implementation. RenreroState.updaterConfig must be set before createService
 * runs, because its timeouts are read with non-null assertions.
 */
package com.brarilia.renrero.updater.internal.api

import android.net.TrafficStats
import android.net.Uri
import android.os.Build
import com.brarilia.renrero.internal.RenreroState
import com.brarilia.renrero.updater.internal.DownloadInterceptor
import okhttp3.CertificatePinner
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import uz.z_2
import vz.a_2
import yz.f_2
import yz.y_2
import java.net.InetSocketAddress
import java.net.Proxy
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

interface ApiDownloadService {

    @f_2
    suspend fun downloadFile(@y_2 fileLink: String): ResponseBody

    companion object ServiceFactory {
        fun createService(baseAddress: String): ApiDownloadService {
            // The User-Agent is built once per createService call, so its date stamp is the time
            // the service was created, not the time of each request.
            val userAgentValue =
                encodeHeaderValue(
                    String.format(
                        Locale.US,
                        "@AUVI@1.0;RENRERO-MAVUpdate/%s (%s; RENRERO; ; AVE %s; VDF %s; %s %d (%s %s %s) %s; ; ; ; ; ; ; )",
                        RenreroState.version, RenreroState.appId, RenreroState.sessionId, RenreroState.hostName,
                        "Android API ", Build.VERSION.SDK_INT,
                        Build.MANUFACTURER, Build.MODEL, Build.FINGERPRINT, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(Date())
                    )
                )

            val builder = CertificatePinner.Builder()
            // Each server contributes all of its pins under its host. An address with no scheme,
            // such as a bare host name, parses to a null host, so the raw address string is used
            // instead.
            RenreroState.updaterConfig?.updateServers?.forEach { updateServer ->
                updateServer.sslPins.forEach { sslPin ->
                    builder.add(
                        Uri.parse(updateServer.address).host ?: updateServer.address,
                        sslPin
                    )
                }
            }
            val pinner = builder.build()

            // Application interceptors run in the order they are added, so the tagging and
            // User-Agent step sees each request before DownloadInterceptor does.
            val httpClient = OkHttpClient()
                .newBuilder()
                .connectTimeout(RenreroState.updaterConfig?.connectTimeout!!, TimeUnit.SECONDS)
                .readTimeout(RenreroState.updaterConfig?.readTimeout!!, TimeUnit.SECONDS)
                .cache(null)
                .certificatePinner(pinner)
                .connectionPool(ConnectionPool(1, 10, TimeUnit.SECONDS))
                .addInterceptor { chain ->
                    val original = chain.request()
                    // A request with no tag gets 8192. Any Int tag set on the request is used as
                    // given.
                    val tag: Int = original.tag() as Int? ?: 8192
                    // This tags sockets opened on the current thread, so the traffic is counted
                    // under this tag in network statistics.
                    TrafficStats.setThreadStatsTag(tag)
                    val requestBuilder = original.newBuilder()
                        .header("User-Agent", userAgentValue)
                    // header() replaces any User-Agent already on the request instead of adding a
                    // second one.
                    chain.proceed(requestBuilder.build())
                }
                .addInterceptor(DownloadInterceptor())

            // isNullOrEmpty on the safe call also covers a null updaterConfig, so a proxy is set
            // only when a non-empty host exists.
            if (!RenreroState.updaterConfig?.proxyHost.isNullOrEmpty()) {
                httpClient.proxy(
                    Proxy(
                        Proxy.Type.HTTP,
                        InetSocketAddress(
                            RenreroState.updaterConfig!!.proxyHost,
                            RenreroState.updaterConfig!!.proxyPort
                        )
                    )
                )
            }

            val retrofit = z_2.b_2()
                .f(httpClient.build())
                .a(a_2.f())
                .b(baseAddress)
                .d()
            return retrofit.b(ApiDownloadService::class.java)
        }

        /**
         * Escapes an HTTP header value: all characters outside the printable ASCII range [32..126],
         * except tab, are replaced by their hex codes.
         */
        private fun encodeHeaderValue(headerValue: String): String {
            val result = StringBuilder()
            for (c in headerValue.toCharArray()) {
                if (isPrintableAscii(c)) {
                    result.append(c)
                } else {
                    // The hex has no padding. For example, 'é' (0xE9) becomes "0xE9" and a newline
                    // (0x0A) becomes "0xA", so escaped sequences vary in width.
                    val hex = Integer.toHexString(c.toInt()).uppercase(Locale.US)
                    result.append("0x$hex")
                }
            }
            return result.toString()
        }

        private fun isPrintableAscii(c: Char): Boolean {
            val asciiFirst = 0x20.toChar() // 32
            val asciiLast = 0x7e.toChar()  // 126
            return c in asciiFirst..asciiLast
                    || c == 0x9.toChar()   // note: 0x9 == '\t'
        }
    }
}
