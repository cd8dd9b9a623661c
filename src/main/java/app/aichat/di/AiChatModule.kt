/*
 * Builds the Koin module that wires the AI chat feature. A REST dispatcher and a streaming data
 * source feed ChatRepository. ChatRepository, a preference-backed ChatStateStore and device and
 * network helpers form the AiChatGatewayImpl gateway. That gateway is handed to each chat
 * operation interactor, and the operations, subscription gateways and user gateway are injected
 * into the view models. The named("ai_chat") qualifier is shared by two singles of different
 * types, so Koin tells them apart by type plus qualifier, and each get(named("ai_chat")) resolves
 * by the type of the parameter it feeds.
 */
package app.aichat.di

import aichat.AiChatNavigationApi
import aichat.premium.AiChatPremiumViewModel
import basesubscription.BaseSubscriptionGateway
import com.ixvevel.ai_chat_impl.navigation.ChatNavGraph
import com.ixvevel.ai_chat_impl.navigation.SubscriptionStatusViewModel
import navgraph.AiChatNavigationContract as AiNavigation
import navgraph.NavGraphRegistrar as NavGraph
import app.subscription2.SubscriptionGateway
import products.ProductGateway
import shield.ShieldSubscriptionGateway
import shield.interactor.GetShieldSubscriptionStateInteractor
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.binds
import android.content.Context
import app.chat.ChatApi
import app.chat.ChatRepository as ChatDataSource
import app.config.EndpointRegistry
import app.device2.DeviceUtils
import app.event.handler.ResultHandler
import app.foreground.AppUtils
import app.ipcheck.IpChecker
import app.session.ChatRepository
import app.session.ChatStateStore
import app.store2.Store
import account2.AiChatGateway
import account2.DeleteOperation
import account2.LogoutOperation
import account2.MessageHistoryOperation
import account2.ReadOperation
import account2.UserInfoOperation
import chat.AiChatGatewayImpl
import app.support.ZendeskProvider
import app.chat2.AiChatViewModel
import app.user2.UserGateway
import chat.ClientCheckUseCase
import chat.FetchMessagesInteractor
import chat.InitChatInteractor
import chat.PremiumCheckUseCase
import chat.RandomItemInteractor
import com.core.network.provider.ProviderRestApiDispatcher
import com.core.preference.provider.ProviderPreferenceStore
import com.ixvevel.ai_chat_impl.navigation.AiChatNavigation
import network.rest.BaseRestDispatcher
import network.rest.RestSettings
import okhttp3.HttpUrl.Companion.toHttpUrl
import app.preferences.PreferenceStore
import token.TokenGateway
import account.AuthTokenUseCase as TokenInteractor
import errors.ErrorDispatcher
import app.domain.ChatGateway as AiChatApi
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module

val AiChatModule = module {
    // This is a factory, so each resolution builds a new ChatRepository, but both of its inputs
    // are singles shared by all of them.
    factory {
        provideAiModel(
            chatDataSource = get(),
            restDispatcher = get(named("ai_chat"))
        )
    }
    // Uses the same qualifier as the preference store below; this one is looked up as
    // BaseRestDispatcher in provideAiModel.
    single(named("ai_chat")) {
        provideRestApi(
            clientFactory = get(),
            resultHandler = get()
        )
    }
    single(named("ai_chat")) {
        providePreferenceStore(preferenceProvider = get(), context = get())
    }

    // Builds a new ChatStateStore per resolution, and all of them read and write the one "ai_chat"
    // preference store single.
    factory {
        provideAiChatRepository(preferenceStore = get(named("ai_chat")))
    }
    // The positional gets resolve by the parameter types of provideAiChatUseCase: AiChatApi from
    // provideAiModel, Store from provideAiChatRepository, and AppUtils, DeviceUtils and IpChecker
    // from other modules.
    factory {
        provideAiChatUseCase(get(), get(), get(), get(), get())
    }
    single {
        provideChatDataSource(
            appUtils = get(),
            totalTokenUseCase = get(),
        )
    }
    // Each interactor below receives a fresh AiChatGateway, so each gets its own ChatRepository
    // and ChatStateStore over the shared singles.
    factory {
        provideChatHistory(get(), tokenRepository = get(), errorHandler = get())
    }
    // The second positional get is a LogoutOperation, which this module supplies through
    // provideChatRequest, so resolving this also builds an InitChatInteractor.
    factory {
        provideChatSession(get(), get(), tokenRepository = get(), errorHandler = get())
    }
    factory {
        provideChatRequest(get(), tokenRepository = get(), errorHandler = get())
    }
    factory {
        provideChatMessages(get(), tokenRepository = get(), errorHandler = get())
    }
    factory {
        provideChatFeedback(tokenRepository = get(), errorHandler = get(), chatUseCase = get())
    }
    // The viewModel DSL ties the instance to the caller's ViewModelStoreOwner. Through the
    // factories above, mockBuilder resolves to FetchMessagesInteractor and clearChatSessionUseCase
    // to ClientCheckUseCase.
    viewModel {
        provideChatViewModel(
            useCase = get(),
            mockBuilder = get(),
            clearChatSessionUseCase = get(),
            zendeskProvider = get(),
            subscriptionGateway = get(),
            subscriptionStateInteractor = get(),
            userGateway = get()
        )
    }

    viewModel {
        provideNavigationViewModel(subscriptionGateway = get())
    }

    viewModel {
        provideScreenViewModel(
            shieldSubscriptionGateway = get(),
            subscriptionGateway = get(),
            productService = get(),
            subscriptionStateInteractor = get()
        )
    }

    factory {
        provideNavigationFactory()
    }

    // The products tab registers the chat's entry and opens its route (NavGraphRegistrar.navTypeProvider).
    factory {
        // One ChatNavGraph instance is resolvable both as NavGraph, from the return type, and as
        // AiChatNavigationApi; being a factory, each lookup still creates a new one.
        provideNavigationHelper()
    } binds arrayOf(AiChatNavigationApi::class)
}

private fun Scope.providePreferenceStore(
    preferenceProvider: ProviderPreferenceStore,
    context: Context
): PreferenceStore {
    return preferenceProvider.createPreferenceStore(context, "ai_chat", true)
}

private fun Scope.provideAiChatRepository(
    preferenceStore: PreferenceStore,
): Store {
    return ChatStateStore(preferenceStore = preferenceStore)
}

private fun Scope.provideAiChatUseCase(
    autoMock: AiChatApi, store: Store, appUtils: AppUtils, deviceUtils: DeviceUtils, ipChecker: IpChecker
): AiChatGateway = AiChatGatewayImpl(autoMock, store, appUtils, deviceUtils, ipChecker)

/**
 * toHttpUrl throws IllegalArgumentException when the configured URL is not a valid http or https
 * URL, which fails creation of this single and of everything that depends on it.
 */
private fun Scope.provideChatDataSource(appUtils: AppUtils, totalTokenUseCase: TokenInteractor): ChatDataSource {
    // EndpointRegistry.chatCompletionUrl is read once, when the single is first created, not per request.
    return ChatDataSource(appUtils, totalTokenUseCase, RestSettings.redirect(EndpointRegistry.chatCompletionUrl.toHttpUrl()).toString())
}

private fun Scope.provideChatHistory(
    chatUseCase: AiChatGateway, tokenRepository: TokenGateway, errorHandler: ErrorDispatcher
): UserInfoOperation = PremiumCheckUseCase(chatUseCase, tokenRepository, errorHandler)

private fun Scope.provideChatSession(
    chatUseCase: AiChatGateway,
    logoutOperation: LogoutOperation,
    tokenRepository: TokenGateway,
    errorHandler: ErrorDispatcher
): MessageHistoryOperation = FetchMessagesInteractor(chatUseCase, logoutOperation, tokenRepository, errorHandler)

private fun Scope.provideChatRequest(
    chatUseCase: AiChatGateway, tokenRepository: TokenGateway, errorHandler: ErrorDispatcher
): LogoutOperation = InitChatInteractor(chatUseCase, tokenRepository, errorHandler)

private fun Scope.provideChatMessages(
    chatUseCase: AiChatGateway, tokenRepository: TokenGateway, errorHandler: ErrorDispatcher
): ReadOperation = RandomItemInteractor(chatUseCase, tokenRepository, errorHandler)

private fun Scope.provideChatFeedback(
    tokenRepository: TokenGateway, errorHandler: ErrorDispatcher, chatUseCase: AiChatGateway
): DeleteOperation = ClientCheckUseCase(tokenRepository, errorHandler, chatUseCase)

/**
 * Maps the data source into the sseHandler slot and the qualified dispatcher into
 * restApiDispatcher; the named arguments keep the two from being swapped.
 */
private fun Scope.provideAiModel(
    chatDataSource: ChatDataSource,
    restDispatcher: BaseRestDispatcher,
): AiChatApi = ChatRepository(sseHandler = chatDataSource, restApiDispatcher = restDispatcher)

private fun Scope.provideNavigationViewModel(subscriptionGateway: BaseSubscriptionGateway): SubscriptionStatusViewModel {
    return SubscriptionStatusViewModel(subscriptionGateway)
}

private fun Scope.provideScreenViewModel(
    shieldSubscriptionGateway: ShieldSubscriptionGateway,
    subscriptionGateway: SubscriptionGateway,
    productService: ProductGateway,
    subscriptionStateInteractor: GetShieldSubscriptionStateInteractor
): AiChatPremiumViewModel {
    return AiChatPremiumViewModel(
        shieldSubscriptionGateway,
        subscriptionGateway,
        productService,
        subscriptionStateInteractor
    )
}

private fun Scope.provideChatViewModel(
    useCase: AiChatGateway,
    mockBuilder: MessageHistoryOperation,
    clearChatSessionUseCase: DeleteOperation,
    zendeskProvider: ZendeskProvider,
    subscriptionGateway: ShieldSubscriptionGateway,
    subscriptionStateInteractor: GetShieldSubscriptionStateInteractor,
    userGateway: UserGateway
): AiChatViewModel = AiChatViewModel(
    useCase,
    mockBuilder,
    clearChatSessionUseCase,
    zendeskProvider,
    subscriptionGateway,
    subscriptionStateInteractor,
    userGateway
)

/**
 * Creates the dispatcher for the ChatApi interface against EndpointRegistry.platformAiHosts, with
 * the injected ResultHandler as its only handler.
 */
private fun Scope.provideRestApi(
    clientFactory: ProviderRestApiDispatcher, resultHandler: ResultHandler
): BaseRestDispatcher = clientFactory.createRequest(
    ChatApi::class,
    EndpointRegistry.platformAiHosts,
    listOf(resultHandler)
)

private fun Scope.provideNavigationFactory(): AiNavigation = AiChatNavigation()

private fun Scope.provideNavigationHelper(): NavGraph = ChatNavGraph()
