package app.di12

import app.logcat.LogcatRecorder
import app.logcat.service.LogcatService
import app.logging2.LoggingPreferenceStore
import app.preferences.PreferenceStore
import app.logging2.LoggingRepository as StoreSource
/* not built yet (another build's network file log and entry store, see the README):
import app.gateway.LoggerGateway
import app.logcat.FileLogger
import app.logger.Logger
import app.store.StoreForwarder
*/
import com.core.preference.provider.ProviderPreferenceStore
import org.koin.core.qualifier.named
import org.koin.dsl.module

internal val module =
    module {
        /* not built yet (another build's network file log and entry store, see the README):
        single<Logger> {
            FileLogger(
                rootLogger = get(),
                storeSource = get(),
            )
        }

        factory<LoggerGateway> { StoreForwarder(get()) }
        */

        single<LogcatService> { LogcatRecorder(get(), loggerGateway = get()) }

        // The qualifier name must match the one passed to get() for StoreSource, or Koin cannot
        // resolve this store.
        factory<PreferenceStore>(named("logger qualifier")) {
            get<ProviderPreferenceStore>().createPreferenceStore(
                context = get(),
                namePreference ="const logger prefrence",
                encrypted = true,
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
