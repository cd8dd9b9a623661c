/*
 * Stateless () -> Unit singleton; invoke returns immediately doing nothing.
 */
package com.talnovik.presentation

internal object NoOpCallbackThree : () -> Unit { override fun invoke() { /* no-op */ } }
