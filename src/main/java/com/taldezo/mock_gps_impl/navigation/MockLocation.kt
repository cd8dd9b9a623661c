/*
 * Declares a serializable singleton with no fields, which code shrinking keeps from being removed.
 */
package com.taldezo.mock_gps_impl.navigation

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
internal object MockLocation
