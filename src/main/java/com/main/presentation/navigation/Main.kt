/*
 * Declares a serializable singleton with no fields, which code shrinking keeps from being removed.
 */
package com.main.presentation.navigation

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
internal object Main
