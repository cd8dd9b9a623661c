package com.alrelin.veepnnew.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import app.serverconfig.mapper.Credential

@Keep
data class CredentialResponseData(
    @SerializedName("username")
    val username: String,
    @SerializedName("password")
    val password: String
){
    /**
     * Copies both fields unchanged into a Credential. Gson can still leave them null despite the non-null
     * types.
     */
    fun toDomain(): Credential {
        return Credential(
            username = username,
            password = password
        )
    }
}
