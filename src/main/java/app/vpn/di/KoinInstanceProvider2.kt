/*
 * Resolves a NetworkUtils on demand through the Koin object that rootKoin returns.
 */
package app.vpn.di

import app.network.NetworkUtils
import kotlin.jvm.internal.Reflection

/** Provides NetworkUtils instance via Koin. */
class KoinInstanceProvider2(
    private val rootKoin: s60.a_2,
    private val koinQualifier: a70.a_2?,
    private val parametersProvider: Function0<*>?
) : () -> NetworkUtils {
    /**
     * The result is returned typed without casting. Each invoke repeats the lookup with the stored
     * qualifier and parameters provider.
     */
    override fun invoke(): NetworkUtils {
        return rootKoin.getKoin()
            .d()
            .b()
            .c(
                Reflection.getOrCreateKotlinClass(NetworkUtils::class.java),
                koinQualifier,
                parametersProvider
            )
    }
}
