/*
 * Navigation destination with no arguments, serializable as one shared object.
 */
package com.ixvevel.breach_alert_impl.navigation

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
object Alert
