/*
 * Copies each outgoing OkHttp request, adds the headers from every ResultHandler in list order,
 * and sends the rebuilt request on.
 */
package app.event.handler

import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(private val headers: List<ResultHandler>) :
    Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request()
            .newBuilder()
        // The call thread waits here until every provider has returned.
        runBlocking {
            headers.forEach { headerProvider ->
                headerProvider.handle().forEach { (key, value) ->
                    builder.header(key, value)
                }
            }
        }
        return chain.proceed(builder.build())
    }
}
