package location

import android.content.Context
import com.google.android.gms.tasks.Task

/** The device's location for the mock-location feature: permission, the GPS test provider, updates and typed coordinates. */
interface LocationGateway {
    fun hasLocationPermission(context: Context): Boolean
    fun enableTestProvider(context: Context): Boolean
    fun isGpsEnabled(context: Context): Boolean
    fun removeTestProvider2(context: Context, onException: () -> Unit)
    fun requestLocationUpdates(context: Context, onLocationChanged: (Task<*>) -> Unit)
    fun parseCoordinates(coordString: String): Pair<Double, Double>?
    /** Whether the user picked this app as the mock-location app (developer options). */
    fun canMockLocation(context: Context): Boolean
}
