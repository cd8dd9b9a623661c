/*
 * Sealed class whose private constructor is callable only from inside its own body.
 */
package app.util

sealed class NonInstantiable private constructor()
