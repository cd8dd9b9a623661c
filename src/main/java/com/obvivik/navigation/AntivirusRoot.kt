/*
 * A serializable route object that @Keep keeps code shrinking from removing.
 */
package com.obvivik.navigation

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
object AntivirusRoot
