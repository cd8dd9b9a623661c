package app.analytics.params

import com.google.gson.annotations.SerializedName

/** The backend's answer to a posted parameter set. */
data class ParamsResponse(@SerializedName("message") val message: String?)
