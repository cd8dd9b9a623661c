/*
 * Serializable object with no fields, kept from code shrinking by @Keep.
 */
package com.ralvidor.connect

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
internal object Splash
