package app.user2

import app.config.EndpointRegistry
import app.session2.AccountRefreshHandler
import network2.ClientFactory
import org.koin.dsl.module

/** The user record's service on the main hosts, and the user gateway over it. */
val userModule = module {
    single<UserGateway> {
        UserRepository(get<ClientFactory>().createRequest(UserApi::class, EndpointRegistry.primaryHosts, listOf(get())), get())
    }
    factory<UserRequest> { AccountRefreshHandler(get(), get(), get()) }
}
