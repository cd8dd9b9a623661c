package app.di12

import app.gateway.LoggerGateway
import app.logcat.FileLogger
import app.logcat.LogcatRecorder
import app.logger.LogcatService
import app.logger.Logger
import app.logging2.LoggingPreferenceStore
import app.preferences.PreferenceStore
import app.source.StoreSource
import app.store.StoreForwarder
import com.core.preference.provider.ProviderPreferenceStore
import org.koin.core.qualifier.named
import org.koin.dsl.module

internal val module =
    module {
        single<Logger> {
            FileLogger(
                rootLogger = get(),
                storeSource = get(),
            )
        }

        single<LogcatService> { LogcatRecorder(get(), storeSource = get()) }

        factory<LoggerGateway> { StoreForwarder(get()) }

        // The qualifier name must match the one passed to get() for StoreSource, or Koin cannot
        // resolve this store.
        factory<PreferenceStore>(named("logger qualifier")) {
            get<ProviderPreferenceStore>().createPreferenceStore(
                context = get(),
                name ="const logger prefrence",
                encryption = true,
            )
        }

        // Single, so the factory above runs once and FileLogger and LogcatRecorder share this one
        // store.
        single<StoreSource> {
            LoggingPreferenceStore(
                get(named("logger qualifier")),
            )
        }
    }
