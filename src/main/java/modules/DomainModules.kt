/*
 * Koin module that wires the user-account stack: a remote AccountApi client feeds a Fetcher, which
 * is combined with a Store into a UserRepository, while UserRequest builds an interactor from
 * eight injected collaborators. Factories create a fresh instance on each lookup, and only the
 * remote client is shared.
 */
package modules

import app.account.api.AccountApi
import app.config2.DomainHolder
import app.network.headers.HeaderProvider
import app.network3.RemoteRequest
import app.sync3.Fetcher
import app.sync3.Store
import app.user.UserRepository
import app.user.UserRequest
import app.user2.UserRepositoryImpl
import com.core.network.provider.ProviderRestApiDispatcher
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import user.data.UserRepositoryFetcherStoreImpl
import user.data.store.UserRepositoryStoreImpl
import user.domain.GetUserInteractorImpl

val module: Module = module {
    factory<Store> { UserRepositoryStoreImpl(get(named("account"))) }

    // Created once, and its qualifier must match the named lookup in the Fetcher factory below.
    single<RemoteRequest<AccountApi>>(named("userDomain")) {
        get<ProviderRestApiDispatcher>()
            .provideRestApiDispatcher(
                apiClass = AccountApi::class,
                hostUrl = DomainHolder.aaplDomains,
                headers = listOf(get<HeaderProvider>())
            )
    }
    factory<Fetcher> {
        UserRepositoryImpl(get(named("userDomain")))
    }

    factory<UserRepository> {
        UserRepositoryFetcherStoreImpl(
            get<Fetcher>(),
            get<Store>()
        )
    }

    factory<UserRequest> {
        // Each argument is resolved by type only when UserRequest is requested, so a missing
        // definition fails at that moment.
        GetUserInteractorImpl(
            eventDispatcher = get(),
            userRepository = get(),
            locationRepository = get(),
            settingsRepository = get(),
            tokenGateway = get(),
            tokenOperation = get(),
            forceUpdateUseCase = get(),
            getSlotInfoInteractor = get()
        )
    }
}
