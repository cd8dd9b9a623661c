package app.rateus

import app.preferences.PreferenceStore
import app.ratingprompt.LocationRepository
import app.ratingprompt.PromptPreferences
import app.ratingprompt.RateUsDismissUseCase
import app.ratingprompt.RateUsPromptUseCase
import app.ratingprompt.RateUsRecordUseCase
import app.ratingprompt.RateUsRepository
import app.ratingprompt.RateUsRepositoryWrapper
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
        get<ProviderPreferenceStore>().getPreferenceStore(
            context = get(),
            name = "rate_us_prefs",
            clearOnUpgrade = true
        )
    }

    single<RateUsRepository> {
        PromptPreferences(
            preferenceStore = get(named("rateUs"))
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

    factory<LocationRepository> {
        RateUsRepositoryWrapper(get())
    }
}
