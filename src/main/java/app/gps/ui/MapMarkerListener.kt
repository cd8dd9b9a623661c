/*
 * Forwards every drag event of an osmdroid marker to onMarkerMoved with latitude, longitude, a
 * completion flag and one fixed event tag. The pin drawable is switched at drag start and again at
 * drag end.
 */
package app.gps.ui

import android.content.Context
import androidx.core.content.ContextCompat
import org.osmdroid.views.overlay.Marker
import theme.AppTheme

// Swaps the pin icon and reports the marker position as it is dragged
class MarkerDragListener internal constructor(
    private val onMarkerMoved: (Double, Double, Boolean, String) -> Unit,
    private val context: Context,
    private val theme: AppTheme
) : Marker.OnMarkerDragListener {

    /**
     * Only drag end passes true as the third argument, and the active pin icon is set before the
     * callback runs.
     */
    override fun onMarkerDragEnd(marker: Marker?) {
        marker?.setIcon(ContextCompat.getDrawable(context, theme.activePinIcon))
        val lat = marker?.position?.latitude
        val lng = marker?.position?.longitude
        // A null marker or a null position sends no report; a null marker also leaves the icon
        // unchanged.
        if (lat != null && lng != null)
            onMarkerMoved(lat, lng, true, "gps_pin_moved_hold")
    }

    override fun onMarkerDrag(marker: Marker?) {
        val lat = marker?.position?.latitude
        val lng = marker?.position?.longitude
        if (lat != null && lng != null)
            onMarkerMoved(lat, lng, false, "gps_pin_moved_hold")
    }

    /**
     * Drag start shows the inactive pin until onMarkerDragEnd restores the active one.
     */
    override fun onMarkerDragStart(marker: Marker?) {
        marker?.setIcon(ContextCompat.getDrawable(context, theme.inactivePinIcon))
        val lat = marker?.position?.latitude
        val lng = marker?.position?.longitude
        if (lat != null && lng != null)
            onMarkerMoved(lat, lng, false, "gps_pin_moved_hold")
    }
}
