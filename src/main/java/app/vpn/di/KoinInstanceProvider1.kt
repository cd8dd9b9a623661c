/*
 * Supplies an AutoConnectBase on demand by looking it up through the Koin object that rootKoin
 * returns.
 */
package app.vpn.di

import app.autoconnect.AutoConnectBase
import kotlin.jvm.internal.Reflection

/** Provides AutoConnectBase instance via Koin. */
class KoinInstanceProvider1(
    private val rootKoin: s60.a_2,
    private val koinQualifier: a70.a_2?,
    private val parametersProvider: Function0<*>?
) : () -> AutoConnectBase {
    /**
     * Nothing is cached, so every invoke repeats the lookup with the same qualifier and parameters
     * provider.
     */
    override fun invoke(): AutoConnectBase {
        return rootKoin.getKoin()
            .d()
            .b()
            .c(
                Reflection.getOrCreateKotlinClass(AutoConnectBase::class.java),
                koinQualifier,
                parametersProvider
            )
    }
}
