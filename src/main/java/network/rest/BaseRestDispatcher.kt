package network.rest

import api.ApiResult
import app.event.handler.ResultHandler
import kotlin.reflect.KClass
import org.koin.core.component.KoinComponent

abstract class BaseRestDispatcher(
    protected val kClass: KClass<*>,
    protected var domains: MutableList<String>,
    protected val headers: List<ResultHandler>,
    protected val retryEnabled: Boolean,
    protected val refreshEnabled: Boolean
): KoinComponent {
    /**
     * messageHeader names a response header whose value is attached to parsed HTTP errors; function receives
     * the current repository.
     */
    abstract suspend fun <T> executeRequest(messageHeader: String? = null, function: suspend (Any) -> ApiResult<T>): ApiResult<T>
    abstract suspend fun updateDomains(newDomains: List<String>)
    abstract fun getCurrentDomain(): String
}
