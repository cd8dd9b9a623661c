package app.di11

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import support.HelpCenter
import app.support.ZendeskProvider
import app.support.ZendeskHelpCenter

/**
 * Koin singles: one ZendeskHelpCenter per container, built with the application context, and the
 * support chat's opener.
 */
val module: Module = module {
    single<HelpCenter> { ZendeskHelpCenter(androidContext()) }
    single { ZendeskProvider() }
}
