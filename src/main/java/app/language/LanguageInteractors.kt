package app.language

import app.error.AutoConnectRequest

/**
 * Base of the language use cases: [execute] answers a [ResultState], the use case's value
 * ([createResult], as a [Loaded] or a done marker) or [skip] when there was nothing to do.
 */
abstract class LanguageInteractor<Q> {
    sealed class ResultState {
        class Done(val value: Any) : ResultState()
        object Skipped : ResultState()
    }

    /** A value that a use case loaded. */
    class Loaded<T>(val value: T)

    abstract suspend fun execute(request: Q): ResultState

    protected fun Any.createResult(): ResultState = ResultState.Done(this)

    protected fun skip(): ResultState = ResultState.Skipped
}

/** Loads the picked language (the default one while none is picked). */
abstract class LoadLanguageInteractor : LanguageInteractor<AutoConnectRequest>()

/** Loads the languages the app offers. */
abstract class LoadLanguagesInteractor : LanguageInteractor<AutoConnectRequest>()

/** Picks [Request.language] for the app. */
abstract class SetSelectedLanguageInteractor : LanguageInteractor<SetSelectedLanguageInteractor.Request>() {
    class Request(val language: Language)
}
