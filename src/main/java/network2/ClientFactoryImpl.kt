package network2

import app.di2.AppModule
import network.rest.BaseRestDispatcher
import network.rest.RestDispatcherImpl
import org.koin.core.context.loadKoinModules
import kotlin.reflect.KClass

class ClientFactoryImpl : ClientFactory {
    /**
     * Each instance loads AppModule.module into the global Koin context, which must already be
     * started.
     */
    init {
        loadKoinModules(AppModule.module)
    }

    /**
     * domains becomes apiVersion and headers becomes extraPath.
     */
    override fun createRequest(
        kClass: KClass<*>,
        domains: List<String>,
        headers: List<String>,
        processResponseHeaders: Boolean,
        createObject: Boolean
    ): BaseRestDispatcher = RestDispatcherImpl(
        className = kClass,
        apiVersion = domains,
        extraPath = headers,
        processResponseHeaders = processResponseHeaders,
        createObject = createObject,
    )
}
