package app.repository

import app.event.handler.ResultHandler
import kotlin.reflect.KClass

/** Builds the Retrofit service of [kClass] for one base URL, with the headers of [headers]. */
interface RepositoryFactory {
    fun <T : Any> createService(
        baseUrl: String, kClass: KClass<T>, headers: List<ResultHandler>,
        isJson: Boolean = true, invokeOnCloseImmediately: Boolean = false
    ): T
}
