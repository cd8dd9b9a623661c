/*
 * Adds nothing beyond the inherited accessToken, refreshToken and user fields.
 */
package com.cyvilio.data.model.remote.response

import androidx.annotation.Keep

@Keep
internal class LoginResponseData : AuthorizationResponseData()
