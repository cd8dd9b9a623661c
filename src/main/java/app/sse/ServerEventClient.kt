/*
 * Opens a server-sent event stream by POSTing a JSON payload, then passes each event's data string
 * to onNewEvent. The Builder collects the URL, headers and callbacks, and construction creates the
 * OkHttp client and tries to connect. The listener callbacks update the listening flag, and
 * onCloseListening gets null on a normal close or error text on failure. reconnect sends a new
 * payload, and disconnect cancels the stream and clears pending state.
 */
package app.sse

import app.network.NetworkUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import org.koin.core.component.KoinComponent
import java.util.concurrent.TimeUnit

class ServerEventClient(
    private val url: String,
    private val headers: Map<String, String>,
    private var payload: String?,
    private var onNewEvent: (String) -> Unit,
    private var onCloseListening: (String?) -> Unit
) : KoinComponent {
    private val tag: String = ServerEventClient::class.java.name
    /**
     * Resolved from Koin on first use, which is the runAsync call in init.
     */
    private val dispatcher by lazy { getKoin().get<NetworkUtils>(NetworkUtils::class, null, null) }
    private var httpClient: OkHttpClient? = null
    private var eventSource: EventSource? = null
    /**
     * Only onOpen sets this to true, and while it is true connect does nothing, so a second stream
     * cannot start over an open one.
     */
    private var listening = false
    private var pendingRequest: Request? = null

    private val eventListener = object : EventSourceListener() {
        override fun onOpen(eventSource: EventSource, response: Response) {
            listening = true
        }

        override fun onClosed(eventSource: EventSource) {
            listening = false
            onCloseListening.invoke(null)
        }

        override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
            this@ServerEventClient.onNewEvent.invoke(data)
        }

        override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
            // A response body can be read only once, so it is read before being closed; with no
            // response or no body, the callback gets "onFailure".
            val errorString = response?.body?.string()
            response?.body?.close()
            onCloseListening(errorString ?: "onFailure")
            listening = false
        }

    }

    class Builder {
        private var url: String? = null
        private var headers = emptyMap<String, String>()
        private var payload: String? = null
        private var onNewEvent: (String) -> Unit = {}
        private var onCloseListening: (String?) -> Unit = {}

        fun url(url: String): Builder {
            this.url = url
            return this
        }

        fun headers(headers: Map<String, String>): Builder {
            this.headers = headers
            return this
        }

        fun onNewEvent(action: (String) -> Unit): Builder {
            this.onNewEvent = action
            return this
        }

        fun onCloseListening(action: (String?) -> Unit): Builder {
            this.onCloseListening = action
            return this
        }

        /**
         * No setter fills payload, so it is null here: buildRequest returns early and nothing
         * connects until reconnect passes a payload.
         */
        fun build(): ServerEventClient {
            return ServerEventClient(
                url!!, headers, payload = payload, onNewEvent, onCloseListening
            )
        }
    }

    init {
        dispatcher.runAsync { createHttpClient() }
        // initialize creates the client synchronously as well, so httpClient is already set when
        // connect reads it.
        initialize()
    }

    private fun createHttpClient() {
        // The 60-second read timeout means a stream that sends nothing for 60 seconds ends in
        // onFailure.
        httpClient =
            OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build()
    }

    private fun buildRequest(payload: String?) {
        // A null or empty payload leaves pendingRequest unchanged, so connect has no new request
        // to send.
        if (payload.isNullOrEmpty()) return
        // header followed by addHeader sends both Accept values.
        val requestBuilder = Request.Builder().url(url).header("Accept", "application/json").addHeader("Accept", "text/event-stream")
        headers.forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }
        requestBuilder.post(payload.toRequestBody("application/json".toMediaTypeOrNull()))

        pendingRequest = requestBuilder.build()
    }

    private fun initialize() {
        createHttpClient()
        buildRequest(payload)
        connect()
    }

    private fun connect() {
        httpClient?.let { client ->
            pendingRequest?.let { request ->
                if (listening) return@let
                try {
                    eventSource?.cancel()
                    eventSource = EventSources.createFactory(client).newEventSource(request, eventListener)
                    // Clearing both means a repeated connect without a new payload does nothing;
                    // if creating the source throws, both stay set.
                    payload = null
                    pendingRequest = null
                } catch(t:Throwable) {
                    t.printStackTrace()
                }
            }
        }
    }

    fun reconnect(payload: String?) {
        this.payload = payload
        buildRequest(payload)
        connect()
    }

    fun disconnect() {
        eventSource?.cancel()
        listening = false
        this.payload = null
        pendingRequest = null
    }
}
