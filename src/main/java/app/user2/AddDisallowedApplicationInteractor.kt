package app.user2

import app.location2.LocationData
import com.google.gson.annotations.SerializedName

/** The account's default settings in the user record ("default"): the protocol and the location. */
class AddDisallowedApplicationInteractor(
    @SerializedName("protocol")
    val protocol: String,
    @SerializedName("location")
    val location: LocationData,
)
