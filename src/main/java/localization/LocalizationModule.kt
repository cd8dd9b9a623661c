package localization

import app.language.LanguageGateway
import app.language2.LanguageRepository
import app.preferences.PreferenceStoreProvider
import locale.LocaleManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import store.StoreRepository

/** The language the user picked, kept in its own preference store. */
val localizationModule = module {
    single<LanguageGateway> {
        StoreRepository(LanguageRepository(get<PreferenceStoreProvider>().createPreferenceStore(androidContext(), "language", false)))
    }
    // The activity's view of that choice: a new view model for each activity.
    factory { LocaleManager(get()) }
}
