/*
 * Gson base holding accessToken, refreshToken and user; user is lateinit, so reading it before
 * deserialization sets it throws UninitializedPropertyAccessException.
 */
package com.cyvilio.data.model.remote.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import user.User

@Keep
internal abstract class AuthorizationResponseData {
    @SerializedName("accessToken")
    var accessToken: String = ""

    @SerializedName("refreshToken")
    var refreshToken: String = ""

    @SerializedName("user")
    lateinit var user: User
}
