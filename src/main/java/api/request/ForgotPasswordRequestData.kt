/*
 * Gson body holding one email, which is null unless set.
 */
package api.request

import com.google.gson.annotations.SerializedName

data class ForgotPasswordRequestData(

    @SerializedName("email")
    var email: String? = null

)
