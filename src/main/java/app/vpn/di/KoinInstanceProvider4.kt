/*
 * Resolves a CheckFreemium through the Koin object from rootKoin whenever this function runs.
 */
package app.vpn.di

import app.vpn2.CheckFreemium
import kotlin.jvm.internal.Reflection

/** Provides CheckFreemium instance via Koin. */
class KoinInstanceProvider4(
    private val rootKoin: s60.a_2,
    private val koinQualifier: a70.a_2?,
    private val parametersProvider: Function0<*>?
) : () -> Any {
    /**
     * The return type is Any, so callers cast the result themselves. The lookup is repeated on
     * every call.
     */
    override fun invoke(): Any {
        return rootKoin.getKoin()
            .d()
            .b()
            .c(
                Reflection.getOrCreateKotlinClass(CheckFreemium::class.java),
                koinQualifier,
                parametersProvider
            )
    }
}
