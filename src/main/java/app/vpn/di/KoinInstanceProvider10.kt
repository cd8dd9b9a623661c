/*
 * Hands out a ProtocolSelectionUseCase on each call by resolving it through the Koin object from
 * rootKoin.
 */
package app.vpn.di

import app.vpn2.ProtocolSelectionUseCase
import kotlin.jvm.internal.Reflection

/** Provides ProtocolSelectionUseCase instance via Koin. */
class KoinInstanceProvider10(
    private val rootKoin: s60.a_2,
    private val koinQualifier: a70.a_2?,
    private val parametersProvider: Function0<*>?
) : () -> Any {
    /**
     * The declared return is Any, so callers cast it themselves, and each call repeats the lookup.
     */
    override fun invoke(): Any {
        return rootKoin.getKoin()
            .d()
            .b()
            .c(
                Reflection.getOrCreateKotlinClass(ProtocolSelectionUseCase::class.java),
                koinQualifier,
                parametersProvider
            )
    }
}
