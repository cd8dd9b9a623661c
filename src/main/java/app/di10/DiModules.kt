/*
 * Declares the Koin module for analytics and its Kinesis path. A KinesisGateway resolves to a
 * RepositoryForwarder over a SessionRepository, which is a SessionStore backed by the encrypted
 * preference store registered under the "kinesis" qualifier. EventTracker is a singleton that
 * draws that gateway and its other dependencies from the same graph.
 */
package app.di10

import analytics4.EventTracker
import kinesis.KinesisGateway
import app.repository4.RepositoryForwarder
import pv.SessionRepository
import rv.SessionStore
import app.preferences.PreferenceStore
import com.core.preference.provider.ProviderPreferenceStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

private val diModules = module {
    single<EventTracker> {
        EventTracker(
            deviceUtilsProvider = get(),
            timeUtilsProvider = get(),
            appUtilsProvider = get(),
            userGateway = get(),
            shieldSubscriptionGateway = get(),
            getShieldSubscriptionStateInteractor = get(),
            androidContext(),
            languageGateway = get(),
            kinesisGateway = get(),
            findIp = get()
        )
    }

    // A single, so every SessionStore shares one encrypted "kinesis_prefs" store; the qualifier
    // keeps it apart from any unqualified PreferenceStore binding.
    single<PreferenceStore>(qualifier = named("kinesis")) {

        get<ProviderPreferenceStore>()
            .createPreferenceStore(context = get(), namePreference = "kinesis_prefs", encrypted = true)
    }

    factory<SessionRepository> {

        SessionStore(preferenceStore = get(named("kinesis")), appUtilsProvider = get())
    }

    factory<KinesisGateway> {
        RepositoryForwarder(
            sessionRepository = get()
        )
    }
}

/**
 * The getter returns the same module instance on every access.
 */
val appModule get() = diModules
