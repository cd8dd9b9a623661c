/*
 * A single parameterless function object whose invocation does nothing and returns Unit.
 */
package com.talnovik.presentation

internal data object NoOpActionA : Function0<Unit> {
    override fun invoke() = Unit
}
