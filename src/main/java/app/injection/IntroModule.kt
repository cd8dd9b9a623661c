/*
 * Registers the intro-related Koin dependencies. It provides a single preference store under the
 * "intro" qualifier and four view models, whose constructor arguments are resolved from the
 * container.
 */
package app.injection

import android.content.Context
import app.ui.common.IpDataViewModel as IntroViewModelLocation
import app.ui.common.IntroViewModel as IntroViewModelAntiCensorship
import app.intro2.IntroViewModel as SplashIntroViewModel
import app.preferences.PreferenceStoreProvider
import app.intro.IntroViewModel as IntroViewModelSearch
import app.preferences.PreferenceStore
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

val introModule = module {
    // Consumers must request this store with named("intro"). Without the qualifier they get a
    // different PreferenceStore binding.
    single<PreferenceStore>(named("intro")) {
        get<PreferenceStoreProvider>().createPreferenceStore(get<Context>(), "intro", true)
    }
    // The import aliases tell apart several classes that are each named IntroViewModel.
    viewModel { IntroViewModelLocation(get()) }
    viewModel {
        IntroViewModelSearch(get(), get(), get(), get())
    }
    viewModel {
        IntroViewModelAntiCensorship()
    }
    viewModel {
        SplashIntroViewModel(get())
    }
}
