package app.update.net

import android.net.TrafficStats
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.http.RealResponseBody
import okhttp3.internal.http.promisesBody
import okio.GzipSource
import okio.buffer

/**
 * Interceptor used to tag network traffic with TrafficStats.setThreadStatsTag.
 *
 * The request tag is used as a tag.
 */
internal class NetworkStatsInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        //tag the traffic of this thread with the tag of the request
        val request = chain.request()

        // A request tag must be an Int or absent; untagged traffic is counted under 8192.
        TrafficStats.setThreadStatsTag(request.tag() as Int? ?: 8192)

        val response = chain.proceed(request)

        //wrap the response source
        if (response.body == null) return response

        // Reads of the new body go through PassThroughSource; the original Content-Type and length
        // are kept.
        val source: PassThroughSource = PassThroughSource(response.body!!.source())
        val builder: Response.Builder = response.newBuilder()
        val responseBody: ResponseBody = RealResponseBody(
            response.header("Content-Type"),
            response.body!!.contentLength(),
            source.buffer()
        )

        var resp = builder
            .body(responseBody)
            .build()

        // ROOT locale keeps the '.gz' match independent of the device language, so '.GZ' also
        // matches.
        val path: String = request.url.encodedPath.lowercase(Locale.ROOT)

        //only paths with the suffix '.gz' are decompressed
        if (!path.endsWith(".gz") || !resp.promisesBody()) return resp

        //Decompress gzip'ed content
        val gzippedResponseBody: ResponseBody = resp.body!!
        val gzipSource = GzipSource(gzippedResponseBody.source())

        // The inflated size is unknown until read, so Content-Length is dropped and the length
        // passed as -1.
        resp = resp.newBuilder()
            .removeHeader("Content-Type")
            .removeHeader("Content-Length")
            .body(RealResponseBody("text/plain", -1, gzipSource.buffer()))
            .build()

        return resp
    }

}
