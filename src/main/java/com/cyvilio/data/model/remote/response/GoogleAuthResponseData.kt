/*
 * Separate kept type with exactly the inherited token and user fields.
 */
package com.cyvilio.data.model.remote.response

import androidx.annotation.Keep

@Keep
internal class GoogleAuthResponseData : AuthorizationResponseData()
