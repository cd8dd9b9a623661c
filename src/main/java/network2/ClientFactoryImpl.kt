package network2

import app.di2.appModule
import app.event.handler.ResultHandler
import network.rest.BaseRestDispatcher
import network.rest.RestDispatcherImpl
import org.koin.core.context.loadKoinModules
import kotlin.reflect.KClass

class ClientFactoryImpl : ClientFactory {
    /**
     * Each instance loads the network module (app.di2) into the global Koin context, which must already be
     * started.
     */
    init {
        loadKoinModules(appModule)
    }

    override fun createRequest(
        kClass: KClass<*>,
        domains: List<String>,
        headers: List<ResultHandler>,
        processResponseHeaders: Boolean,
        createObject: Boolean
    ): BaseRestDispatcher = RestDispatcherImpl(
        kClass,
        domains.toMutableList(),
        headers,
        processResponseHeaders,
        createObject,
    )
}
