/*
 * Declares a file-private serializable object, annotated @Keep, with no members.
 */
package com.velverex.navigation

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
private object Settings
