package testing

import app.navigation2.NavTypeProvider
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.flowOf
import kotlinx.serialization.Serializable

/** Where the routes of the graphs of other parts (paywalls, debug panel) lead here. */
@Serializable
internal object OtherGraph

/** A navigation API of another part (not built yet): each of its routes leads to [OtherGraph]. */
inline fun <reified T> otherGraph(): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
        when (method.name) {
            "equals" -> proxy === args?.get(0)
            "hashCode" -> System.identityHashCode(proxy)
            else -> NavTypeProvider { OtherGraph }
        }
    } as T

/** A part's gateway that no loaded module binds yet, answering as a fresh install's would. */
inline fun <reified T> freshInstall(): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
        when (method.name) {
            "equals" -> proxy === args?.get(0)
            "hashCode" -> System.identityHashCode(proxy)
            "hasActiveSubscription" -> flowOf(false)
            "getProducts" -> emptyMap<String, Any>()
            else -> Unit
        }
    } as T
