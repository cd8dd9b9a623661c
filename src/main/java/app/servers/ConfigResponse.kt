package app.servers

import api.ErrorDetails
import com.google.gson.annotations.SerializedName
import vpn.config.ConfigsV2ResponseData

/**
 * Represents the configurations data returned by the API.
 *
 * @property success Indicates whether the operation was successful.
 * @property data The configurations data.
 * @property errors List of errors that occurred during the process.
 */
data class ConfigResponse(
    @SerializedName("success") var success: Boolean,
    @SerializedName("data") var data: ConfigsV2ResponseData,
    @SerializedName("errors") var errors: List<ErrorDetails>,
) {
    /**
     * Logs show the label ConfigsV2Data rather than ConfigResponse; the JSON keys come from the
     * SerializedName annotations, not this text.
     */
    override fun toString(): String {
        return "ConfigsV2Data(success=$success, data=$data, errors=$errors)"
    }
}
