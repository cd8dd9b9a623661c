/*
 * Adds nothing to AuthV3ResponseData; it maps only the access and refresh keys.
 */
package com.cyvilio.data.model.remote.response

import androidx.annotation.Keep

@Keep
class LoginV3ResponseData : AuthV3ResponseData()
