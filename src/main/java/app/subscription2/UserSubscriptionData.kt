/*
 * A mutable Gson model of one subscription record, with each property bound to its JSON key by
 * SerializedName.
 */
package app.subscription2

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and keys missing from
 * the JSON keep these defaults.
 */
data class UserSubscriptionData(
    @SerializedName("name")
    var name: String = "",

    @SerializedName("trial")
    var trial: Int = 0,

    @SerializedName("status")
    var status: Int = 0,

    @SerializedName("startTime")
    var startTime: Long = 0L,

    @SerializedName("endTime")
    var endTime: Long = 0L,

    @SerializedName("countdown")
    var countdown: Long = 0L,

    @SerializedName("slot")
    var slot: Int = 0,

    @SerializedName("infinity")
    var infinity: Int = 0
)
