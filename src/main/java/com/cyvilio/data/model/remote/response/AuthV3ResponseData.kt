/*
 * Gson base for V3 auth replies: JSON keys access and refresh fill two token fields that default
 * to empty strings.
 */
package com.cyvilio.data.model.remote.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
abstract class AuthV3ResponseData {
    @SerializedName("access")
    var accessToken: String = ""

    @SerializedName("refresh")
    var refreshToken: String = ""
}
