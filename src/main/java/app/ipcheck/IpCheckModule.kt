/*
 * Wires the IP-check chain into Koin: two qualified REST dispatchers feed an IpApiClient, which
 * backs an IpInfoRepository, which the singleton IpChecker uses. The dispatchers and IpChecker are
 * singletons, while the client and repository are rebuilt on each resolution.
 */
package app.ipcheck

import network.rest.BaseRestDispatcher
import network2.ClientFactory
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

private val IP_CHECK_MODULE: Module = module {
    defineIpCheckModule(this)
}

/**
 * Each call returns the same Module instance, which is built once when the file loads.
 */
fun ipCheckModule(): Module = IP_CHECK_MODULE

private fun defineIpCheckModule(
    module: Module
) {
    // Qualifiers tell the two same-typed dispatchers apart, so the lookups in the IpCheckUseCase
    // factory must use these same values.
    val checkScalarNamed = named("checkIp_scalar")

    // checkIp_scalar
    module.single<BaseRestDispatcher>(checkScalarNamed) {
        get<ClientFactory>().createRequest(
            IpTextApi::class,
            listOf("https://ds.whatismyip.akamai.com"),
            ArrayList(),
            true
        )
    }


    val checkApiNamed = named("checkIp")

    // checkIp
    module.single<BaseRestDispatcher>(checkApiNamed) {
        get<ClientFactory>().createRequest(
            IpJsonApi::class,
            listOf("https://ds.whatismyip.akamai.com"),
            ArrayList()
        )
    }

    // IpChecker
    module.single<IpChecker> {
        IpChecker(get<IpCheckGateway>())
    }

    // IpCheckUseCase
    module.factory<IpCheckUseCase> {
        IpApiClient(
            get<BaseRestDispatcher>(checkScalarNamed),
            get<BaseRestDispatcher>(checkApiNamed)
        )
    }

    // IpCheckGateway
    module.factory<IpCheckGateway> {
        IpInfoRepository(
            get<IpCheckUseCase>()
        )
    }
}
