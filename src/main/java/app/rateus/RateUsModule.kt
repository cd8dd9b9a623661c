package app.rateus

import app.preferences.PreferenceStore
// import app.ratingprompt.LocationRepository (not built yet, see its binding below)
import app.ratingprompt.PromptPreferences
import app.ratingprompt.RateUsDismissUseCase
import app.ratingprompt.RateUsPromptUseCase
import app.ratingprompt.RateUsRecordUseCase
import app.ratingprompt.RateUsRepository
// import app.ratingprompt.RateUsRepositoryWrapper (not built yet, see its binding below)
import app.review.ContextStore
import app.review.InAppReviewHelper
import com.core.preference.provider.ProviderPreferenceStore
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * DI module exposing rating domain dependencies to the wider application graph.
 */
val rateUsModule: Module = module {
    // Qualified so that only lookups using named("rateUs") receive this store, keeping it apart
    // from any unqualified PreferenceStore binding.
    single<PreferenceStore>(named("rateUs")) {
        get<ProviderPreferenceStore>().createPreferenceStore(
            context = get(),
            namePreference = "rate_us_prefs",
            encrypted = false
        )
    }

    single<RateUsRepository> {
        PromptPreferences(
            preferences = get(named("rateUs"))
        )
    }
    single<ContextStore> {
        InAppReviewHelper(get())
    }

    // Use cases are factories, so each injection gets a fresh instance, while the repository and
    // review helper above stay singletons.
    factory { RateUsRecordUseCase(get()) }

    factory { RateUsDismissUseCase(get()) }

    factory { RateUsPromptUseCase(get()) }

    // not built yet (another version's store: LocationRepository, which nothing built injects, and
    // its wrapper wait for their members):
    // factory<LocationRepository> {
    //     RateUsRepositoryWrapper(get())
    // }
}
