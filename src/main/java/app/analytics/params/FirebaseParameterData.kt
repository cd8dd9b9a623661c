/*
 * Gson payload that pairs the application id and udid with a Firebase app instance id, written
 * under the SerializedName keys.
 */
package app.analytics.params

import com.google.gson.annotations.SerializedName

data class FirebaseParameterData(
        @SerializedName("bundle_id")
        private val applicationId: String,
        @SerializedName("udid")
        private val udid: String,
        @SerializedName("app_instance_id")
        private val firebaseAppInstanceId: String
)
