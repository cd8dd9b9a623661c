package app.gps.ui

import android.content.Context
import k.a_2
import t70.c_2
import theme.AppTheme
import x40.o_2

// Swaps the pin icon and reports the marker position as it is dragged
class MapMarkerListener internal constructor(
    private val onMarkerMoved: o_2<Double, Double, Boolean, String, Unit>,
    private val context: Context,
    private val theme: AppTheme
) : c_2.a_2 {

    /**
     * Swaps to the active pin, then reports the position with the flag true.
     */
    override fun a(marker: c_2?) {
        marker?.K(a_2.b(context, theme.activePinIcon))
        val lat = marker?.C()?.a()
        val lng = marker?.C()?.b()
        if (lat != null && lng != null)
            onMarkerMoved(lat, lng, true, "gps_pin_moved_hold")
    }

    /**
     * Reports the position only; the pin icon is left as it is.
     */
    override fun b(marker: c_2?) {
        val lat = marker?.C()?.a()
        val lng = marker?.C()?.b()
        if (lat != null && lng != null)
            onMarkerMoved(lat, lng, false, "gps_pin_moved_hold")
    }

    /**
     * Restores the inactive pin; the report is skipped when the marker or its position is null.
     */
    override fun c(marker: c_2?) {
        marker?.K(a_2.b(context, theme.inactivePinIcon))
        val lat = marker?.C()?.a()
        val lng = marker?.C()?.b()
        if (lat != null && lng != null)
            onMarkerMoved(lat, lng, false, "gps_pin_moved_hold")
    }
}
