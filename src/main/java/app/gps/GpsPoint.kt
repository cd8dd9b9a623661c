/*
 * Immutable map point with coordinates, a display string and two flags, passed between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle the seven
 * fields in the same order, because a parcel carries no field names.
 */
package app.gps

import android.os.Parcel
import android.os.Parcelable

data class GpsPoint(
    val id: Int = 0,
    val name: String = "",
    val latitude: Double,
    val longitude: Double,

    val activated: Boolean = false,
    val displayCoordinates: String = "",
    val isFavorite: Boolean = false
) : Parcelable {

    /** The map screen's names for [activated] and [isFavorite]. */
    val isActive: Boolean get() = activated
    /**
     * These getters only read the constructor flags and are not written to the parcel, so they
     * stay consistent after a round trip.
     */
    val isActivated: Boolean get() = activated
    val isSaved: Boolean get() = isFavorite

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        // Booleans go out as 1 or 0, and the reader treats any nonzero int as true.
        dest.writeInt(if (activated) 1 else 0)
        dest.writeString(displayCoordinates)
        dest.writeInt(if (isFavorite) 1 else 0)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<GpsPoint> = object : Parcelable.Creator<GpsPoint> {
            override fun createFromParcel(parcel: Parcel): GpsPoint {
                val id = parcel.readInt()
                // The !! holds because name and displayCoordinates are non-null when written.
                val name = parcel.readString()!!
                val latitude = parcel.readDouble()
                val longitude = parcel.readDouble()
                val activated = parcel.readInt() != 0
                val displayCoordinates = parcel.readString()!!
                val isFavorite = parcel.readInt() != 0
                return GpsPoint(id, name, latitude, longitude, activated, displayCoordinates, isFavorite)
            }

            override fun newArray(size: Int): Array<GpsPoint?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun toString(): String {
        return "GpsPoint(id=$id, name=$name, latitude=$latitude, longitude=$longitude, activated=$activated, displayCoordinates=$displayCoordinates, isFavorite=$isFavorite)"
    }

}
