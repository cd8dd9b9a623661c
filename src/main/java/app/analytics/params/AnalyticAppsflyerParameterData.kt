/*
 * Gson payload of four string identifiers for AppsFlyer analytics, where each field's JSON key
 * comes from its SerializedName rather than from the Kotlin property name.
 */
package app.analytics.params

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AnalyticAppsflyerParameterData(
        @SerializedName("udid") @Expose private var udid: String,
        @SerializedName("appsflyer_id")  @Expose private var appsflyer_id: String,
        @SerializedName("bundle_id") @Expose private var bundle_id: String,
        @SerializedName("advertising_id") @Expose private var advertising_id: String
)
