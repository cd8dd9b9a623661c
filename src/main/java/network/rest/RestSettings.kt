package network.rest

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * The base-URL setting: when [baseUrl] is set, every REST request goes to its scheme, host and
 * port in place of the host that the code names (the path stays). It starts from the system
 * property `connect.backend.url`; the start and the tests set it to the backend replacement.
 */
object RestSettings {
    @Volatile
    var baseUrl: String? = System.getProperty("connect.backend.url")

    fun redirect(url: HttpUrl): HttpUrl {
        val base = baseUrl?.toHttpUrl() ?: return url
        return url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
    }
}
