package com.domain.usecase

/**
 * Base of the interactors of `com.talmenex.domain.interactor`: each answers with a [Response].
 */
abstract class UseCase {
    /** Marker of the values that the interactors hand back. */
    interface Response
}
