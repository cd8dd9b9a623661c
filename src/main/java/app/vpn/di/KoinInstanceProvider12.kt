/*
 * Looks up a VpnConnectInteractor through the Koin object from rootKoin each time it is invoked.
 */
package app.vpn.di

import app.vpn2.VpnConnectInteractor
import kotlin.jvm.internal.Reflection

/** Provides VpnConnectInteractor instance via Koin. */
class KoinInstanceProvider12(
    private val rootKoin: s60.a_2,
    private val koinQualifier: a70.a_2?,
    private val parametersProvider: Function0<*>?
) : () -> Any {
    /**
     * Because the return type is Any, callers need a cast. The qualifier and parameters provider
     * are passed through exactly as stored.
     */
    override fun invoke(): Any {
        return rootKoin.getKoin()
            .d()
            .b()
            .c(
                Reflection.getOrCreateKotlinClass(VpnConnectInteractor::class.java),
                koinQualifier,
                parametersProvider
            )
    }
}
