package api.request

import com.google.gson.annotations.SerializedName

/** The two-factor step: the held-back sign-in's token and the code that completes it. */
class OtpRequestData(
    @SerializedName("token") private var token: String,
    @SerializedName("code") private var code: String,
) : DeviceRequestData()
