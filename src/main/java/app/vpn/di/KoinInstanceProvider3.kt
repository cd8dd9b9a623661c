/*
 * Supplies a CloakingGateway by looking it up through the Koin object from rootKoin each time.
 */
package app.vpn.di

import cloaking.CloakingGateway
import kotlin.jvm.internal.Reflection

/** Provides CloakingGateway instance via Koin. */
class KoinInstanceProvider3(
    private val rootKoin: s60.a_2,
    private val koinQualifier: a70.a_2?,
    private val parametersProvider: Function0<*>?
) : () -> CloakingGateway {
    /**
     * The return is typed, so callers need no cast. A null qualifier or parameters provider is
     * passed on unchanged.
     */
    override fun invoke(): CloakingGateway {
        return rootKoin.getKoin()
            .d()
            .b()
            .c(
                Reflection.getOrCreateKotlinClass(CloakingGateway::class.java),
                koinQualifier,
                parametersProvider
            )
    }
}
