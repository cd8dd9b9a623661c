package network2

import app.event.handler.ResultHandler
import kotlin.reflect.KClass
import network.rest.BaseRestDispatcher

/** Builds the REST dispatcher of one Retrofit API over its list of hosts, with the given header providers. */
interface ClientFactory {
    fun createRequest(
        kClass: KClass<*>,
        domains: List<String>,
        headers: List<ResultHandler> = emptyList(),
        processResponseHeaders: Boolean = false,
        createObject: Boolean = false
    ): BaseRestDispatcher
}
