/*
 * Gives back an AutoConnectGateway, resolved through the Koin object from rootKoin, on every call
 * to this function.
 */
package app.vpn.di

import app.autoconnect.AutoConnectGateway
import kotlin.jvm.internal.Reflection

/** Provides AutoConnectGateway instance via Koin. */
class KoinInstanceProvider13(
    private val rootKoin: s60.a_2,
    private val koinQualifier: a70.a_2?,
    private val parametersProvider: Function0<*>?
) : () -> AutoConnectGateway {
    /**
     * The result is typed, so no cast is needed. Each call repeats the lookup, and no instance is
     * held here.
     */
    override fun invoke(): AutoConnectGateway {
        return rootKoin.getKoin()
            .d()
            .b()
            .c(
                Reflection.getOrCreateKotlinClass(AutoConnectGateway::class.java),
                koinQualifier,
                parametersProvider
            )
    }
}
