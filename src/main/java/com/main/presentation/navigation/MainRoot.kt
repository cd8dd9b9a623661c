/*
 * Serializable root route for the main feature, kept from shrinking.
 */
package com.main.presentation.navigation

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
internal object MainRoot
