package app.settings.di

import app.settings2.LoadingStateHolder
import org.koin.dsl.module

val settingsModule = module {
    // factory gives every injection its own LoadingStateHolder instead of a shared one.
    factory {
        LoadingStateHolder()
    }
}
