/*
 * Holds the premium-check request, where Gson writes userId as udid and applicationId as
 * bundle_id.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

data class IsPremiumRequestData(
    @SerializedName("udid") val userId: String,
    @SerializedName("bundle_id") val applicationId: String,
    @SerializedName("client_ip") val ip: String
)
