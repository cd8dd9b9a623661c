/*
 * Hands out a VpnConfigGateway, resolved through the Koin object from rootKoin, every time it is
 * invoked.
 */
package app.vpn.di

import vpnconfig.VpnConfigGateway
import kotlin.jvm.internal.Reflection

/** Provides VpnConfigGateway instance via Koin. */
class KoinInstanceProvider6(
    private val rootKoin: s60.a_2,
    private val koinQualifier: a70.a_2?,
    private val parametersProvider: Function0<*>?
) : () -> Any {
    /**
     * Typed as Any, so callers must cast the result. Each invoke performs a fresh lookup with the
     * stored arguments.
     */
    override fun invoke(): Any {
        return rootKoin.getKoin()
            .d()
            .b()
            .c(
                Reflection.getOrCreateKotlinClass(VpnConfigGateway::class.java),
                koinQualifier,
                parametersProvider
            )
    }
}
