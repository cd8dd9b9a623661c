/*
 * Unchecked exception carrying a fixed message about a missing Koin context.
 */
package org.koin.compose.error

class UnknownKoinContext : RuntimeException("No Koin context has been provided")
