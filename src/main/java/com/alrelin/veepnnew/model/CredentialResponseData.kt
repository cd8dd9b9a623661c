package com.alrelin.veepnnew.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import gy.b_2

@Keep
data class CredentialResponseData(
    @SerializedName("username")
    val username: String,
    @SerializedName("password")
    val password: String
){
    /**
     * Copies both fields unchanged into b_2. Gson can still leave them null despite the non-null
     * types.
     */
    fun toDomain(): b_2 {
        return b_2(
            username = username,
            password = password
        )
    }
}
