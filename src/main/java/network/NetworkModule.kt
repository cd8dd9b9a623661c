package network

import app.event.handler.ResultHandler
import app.request.HeadersProvider
import org.koin.dsl.module

/** The headers that every REST dispatcher adds: the language of the app among them. */
val networkModule = module {
    single<ResultHandler> { HeadersProvider(get()) }
}
