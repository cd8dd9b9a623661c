/*
 * Looks up a VpnManager through the Koin object from rootKoin on each call.
 */
package app.vpn.di

import app.manager.VpnManager
import kotlin.jvm.internal.Reflection

/** Provides VpnManager instance via Koin. */
class KoinInstanceProvider5(
    private val rootKoin: s60.a_2,
    private val koinQualifier: a70.a_2?,
    private val parametersProvider: Function0<*>?
) : () -> Any {
    /**
     * The result comes back as Any, so callers cast it. Nothing is cached between calls.
     */
    override fun invoke(): Any {
        return rootKoin.getKoin()
            .d()
            .b()
            .c(
                Reflection.getOrCreateKotlinClass(VpnManager::class.java),
                koinQualifier,
                parametersProvider
            )
    }
}
