/*
 * A () -> Unit singleton whose invoke body is empty.
 */
package com.talnovik.presentation

internal object NoOpCallbackTwo : () -> Unit { override fun invoke() { /* no-op */ } }
