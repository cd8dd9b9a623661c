/*
 * Singleton () -> Unit callback; calling invoke has no effect.
 */
package com.talnovik.presentation

internal object NoOpCallbackFour : () -> Unit { override fun invoke() { /* no-op */ } }
