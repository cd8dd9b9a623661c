/*
 * Looks up a ProtocolResolver through the Koin object from rootKoin whenever it is invoked.
 */
package app.vpn.di

import app.vpn2.ProtocolResolver
import kotlin.jvm.internal.Reflection

/** Provides ProtocolResolver instance via Koin. */
class KoinInstanceProvider9(
    private val rootKoin: s60.a_2,
    private val koinQualifier: a70.a_2?,
    private val parametersProvider: Function0<*>?
) : () -> Any {
    /**
     * The result is typed Any, so callers need a cast. Each call repeats the lookup rather than
     * reusing one instance.
     */
    override fun invoke(): Any {
        return rootKoin.getKoin()
            .d()
            .b()
            .c(
                Reflection.getOrCreateKotlinClass(ProtocolResolver::class.java),
                koinQualifier,
                parametersProvider
            )
    }
}
