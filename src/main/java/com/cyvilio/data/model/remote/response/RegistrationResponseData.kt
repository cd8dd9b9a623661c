/*
 * Own type with no members beyond the inherited token and user fields.
 */
package com.cyvilio.data.model.remote.response

import androidx.annotation.Keep

@Keep
internal class RegistrationResponseData : AuthorizationResponseData()
