/*
 * Supplies a LocationGateway by resolving it through the Koin object from rootKoin on demand.
 */
package app.vpn.di

import app.location.LocationGateway
import kotlin.jvm.internal.Reflection

/** Provides LocationGateway instance via Koin. */
class KoinInstanceProvider7(
    private val rootKoin: s60.a_2,
    private val koinQualifier: a70.a_2?,
    private val parametersProvider: Function0<*>?
) : () -> LocationGateway {
    /**
     * The result is returned typed, with no cast needed. The lookup runs again on every call, with
     * nothing kept here.
     */
    override fun invoke(): LocationGateway {
        return rootKoin.getKoin()
            .d()
            .b()
            .c(
                Reflection.getOrCreateKotlinClass(LocationGateway::class.java),
                koinQualifier,
                parametersProvider
            )
    }
}
