/*
 * Gson-mapped short user record with exactly the six fields UserV2 needs; as a data class it gets
 * generated equality and copy.
 */
package app.user2

import com.google.gson.annotations.SerializedName

internal data class UserV2Data(
    @SerializedName("id")
    val id: Long,

    @SerializedName("username")
    val username: String,

    @SerializedName("email")
    val email: String,

    @SerializedName("status")
    val status: Int,

    @SerializedName("confirm")
    val confirm: Int,

    @SerializedName("shareUrl")
    val shareUrl: String

)
