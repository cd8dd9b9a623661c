/*
 * A single parameterless function object with an empty body, returning Unit when invoked.
 */
package com.talnovik.presentation

internal data object NoOpActionC : Function0<Unit> {
    override fun invoke() = Unit
}
