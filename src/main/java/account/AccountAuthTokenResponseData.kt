/*
 * Gson body of the auth-token response; the token is nullable because the JSON may omit it.
 */
package account

import com.google.gson.annotations.SerializedName

internal data class AccountAuthTokenResponseData(
    @SerializedName("token")
    val token: String?
)
