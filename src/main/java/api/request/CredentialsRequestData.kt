package api.request

import com.google.gson.annotations.SerializedName

/**
 * A base class for credential based auth request data
 */
abstract class CredentialsRequestData : DeviceRequestData() {

    /**
     * Gson also writes the device fields inherited from DeviceRequestData into the same JSON
     * object.
     */
    @SerializedName("email")
    var email: String = ""

    @SerializedName("password")
    var password: String = ""
}
