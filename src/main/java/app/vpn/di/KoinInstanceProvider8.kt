/*
 * Resolves a RateUsRepository through the Koin object from rootKoin each time this function is
 * called.
 */
package app.vpn.di

import app.ratingprompt.RateUsRepository
import kotlin.jvm.internal.Reflection

/** Provides RateUsRepository instance via Koin. */
class KoinInstanceProvider8(
    private val rootKoin: s60.a_2,
    private val koinQualifier: a70.a_2?,
    private val parametersProvider: Function0<*>?
) : () -> Any {
    /**
     * The declared return is Any, so callers cast it. The qualifier and parameters provider are
     * forwarded as stored.
     */
    override fun invoke(): Any {
        return rootKoin.getKoin()
            .d()
            .b()
            .c(
                Reflection.getOrCreateKotlinClass(RateUsRepository::class.java),
                koinQualifier,
                parametersProvider
            )
    }
}
