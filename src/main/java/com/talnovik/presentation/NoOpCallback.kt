/*
 * Shared singleton of type () -> Unit whose invoke does nothing.
 */
package com.talnovik.presentation

internal object NoOpCallback : () -> Unit { override fun invoke() { /* no-op */ } }
