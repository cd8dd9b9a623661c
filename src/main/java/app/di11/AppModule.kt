package app.di11

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import support.HelpCenter
import app.support.ZendeskHelpCenter

/**
 * Koin single: one ZendeskHelpCenter per container, built with the application context.
 */
val module: Module = module {
    single<HelpCenter> { ZendeskHelpCenter(androidContext()) }
}
