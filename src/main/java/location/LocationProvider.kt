/*
 * Gathers device location helpers behind LocationGateway: permission and GPS checks, the
 * mock-location app-op check, adding and removing a GPS test provider, a one-shot fused
 * current-location request, and parsing coordinate text into a latitude-longitude pair. Each
 * method takes its own Context and none calls another. The only shared state is the fused client
 * kept by the last location request. parseCoordinates tries whole-string DMS, then whole-string
 * DMM, then a decimal pair found anywhere. It returns the first of these that matches, or null.
 */
package location

import android.Manifest
import android.app.AppOpsManager
import android.os.Process
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnTokenCanceledListener
import com.google.android.gms.tasks.Task
import java.util.regex.Pattern

class LocationProvider : LocationGateway {
    /**
     * Set to the client obtained on each requestLocationUpdates call. It is null until that method
     * runs, or when the lookup yields null.
     */
    private var locationClient: FusedLocationProviderClient? = null
    /**
     * True when either fine or coarse location is granted. Coarse alone is enough, so a true
     * result does not imply precise fixes.
     */
    override fun hasLocationPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Registers a test provider under the GPS name and enables it, returning true on success. It
     * needs no network, satellite or cell, has no monetary cost, and supports altitude, speed and
     * bearing.
     */
    override fun enableTestProvider(context: Context): Boolean {
        return try {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.addTestProvider(
                LocationManager.GPS_PROVIDER,
                false,
                false,
                false,
                false,
                true,
                true,
                true,
                android.location.Criteria.POWER_MEDIUM,
                android.location.Criteria.ACCURACY_FINE
            )
            // Reached only when the add succeeded. The already-exists branch below returns its
            // result without calling this.
            locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true)
            true
        } catch (_: SecurityException) {
            // A SecurityException from either call gives false instead of propagating.
            false
        } catch (e: IllegalArgumentException) {
            // An already registered test provider counts as enabled
            e.message == "Provider \"gps\" already exists"
        }
    }

    /**
     * Only MODE_ALLOWED for this uid and package counts; any other mode, including the default
     * one, gives false. The NoThrow variant reports an error mode instead of throwing.
     */
    override fun canMockLocation(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        return appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), context.packageName) ==
            AppOpsManager.MODE_ALLOWED
    }

    /**
     * Reads only the GPS provider setting, so a device with network location on but GPS off
     * returns false.
     */
    override fun isGpsEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Only a SecurityException is handed to onException. Any other exception from
     * removeTestProvider reaches the caller.
     */
    @Suppress("SwallowedException", "TooGenericExceptionCaught", "NestedBlockDepth")
    override fun removeTestProvider2(context: Context, onException: () -> Unit) {
        try {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.removeTestProvider(LocationManager.GPS_PROVIDER)
        } catch (e: SecurityException) {
            onException()
        }
    }

    /**
     * A token that never reports cancellation and keeps no listeners. Each registration returns a
     * fresh, unrelated token, so a registered listener is never called and the request ends only
     * with a fix or the timeout.
     */
    private class LocationCallback : CancellationToken() {
        override fun onCanceledRequested(listener: OnTokenCanceledListener): CancellationToken {
            return CancellationTokenSource().token
        }

        override fun isCancellationRequested(): Boolean {
            return false
        }
    }

    override fun requestLocationUpdates(
        context: Context,
        onLocationChanged: (Task<*>) -> Unit,
    ) {
        val requestBuilder = CurrentLocationRequest.Builder()
        // Caps how long the fused client may spend producing the fix at 10000 ms, that is 10
        // seconds.
        requestBuilder.setDurationMillis(10000L)
        val locationRequest: CurrentLocationRequest = requestBuilder.build()
        val fusedLocationClient: FusedLocationProviderClient? = LocationServices.getFusedLocationProviderClient(context)
        // The client is kept in locationClient. When none is returned, no request is made and
        // onLocationChanged is never called.
        locationClient = fusedLocationClient
        // Asks once for a single current fix rather than a stream of updates. The resulting task
        // is the one handed on below.
        val taskLocationCallback = fusedLocationClient?.getCurrentLocation(locationRequest, LocationCallback())
        // onLocationChanged receives the completed task, not a parsed location.
        taskLocationCallback?.addOnCompleteListener { task ->
            onLocationChanged(task)
        }
    }

    /**
     * The decimal form needs a fractional part on both numbers, joined by a comma or space: "45.5,
     * -73.6" parses, "45, -73" does not. DMS and DMM each have two alternatives, one with latitude
     * first (N/S) and one with longitude first (E/W).
     */
    @Suppress("LongMethod", "CyclomaticComplexMethod", "CognitiveComplexMethod")
    override fun parseCoordinates(coordString: String): Pair<Double, Double>? {
        // Decimal
        val decimalRegex = Regex("""([+-]?\d{1,3}\.\d+)\s*[, ]\s*([+-]?\d{1,3}\.\d+)""")

        // DMS
        val dmsPatternStd = Pattern.compile(
            """(\d{1,3})°\s*(\d{1,2})'\s*(\d{1,2}(?:\.\d+)?)"?\s*([NS])?,?\s*(\d{1,3})°\s*(\d{1,2})'\s*(\d{1,2}(?:\.\d+)?)"?\s*([EW])?""" +
                    "|(\\d{1,3})°\\s*(\\d{1,2})'\\s*(\\d{1,2}(?:\\.\\d+)?)\"?\\s*([EW])?,?\\s*" +
                    """(\d{1,3})°\s*(\d{1,2})'\s*(\d{1,2}(?:\.\d+)?)"?\s*([NS])?"""
        )

        // DMM
        val dmmPattern = Pattern.compile(
            """(\d{1,3})°\s*(\d{1,2}\.\d+)'?\s*([NS])?,?\s*(\d{1,3})°\s*(\d{1,2}\.\d+)'?\s*([EW])?""" +
                    "|(\\d{1,3})°\\s*(\\d{1,2}\\.\\d+)'?\\s*([EW])?,?\\s*" +
                    """(\d{1,3})°\s*(\d{1,2}\.\d+)'?\s*([NS])?"""
        )

        val dmmMatcher = dmmPattern.matcher(coordString)
        val dmsMatcher = dmsPatternStd.matcher(coordString)
        // Uses find rather than matches, so the decimal pair may sit inside longer text. It is
        // only used after both whole-string patterns fail.
        val decimalMatch = decimalRegex.find(coordString)

        return when {
            // matches() needs the whole input to fit one alternative.
            dmsMatcher.matches() -> {
                // Only the groups of the matching alternative are kept
                val base = if (dmsMatcher.group(1) != null) 0 else 8
                val groups = (1..8).map { dmsMatcher.group(base + it) }
                if (groups.isEmpty()) return null

                // Parse DMS con controlli null
                val firstGroup = groups.firstOrNull()
                val latDeg = firstGroup?.toIntOrNull()
                val latMinValue = groups.getOrNull(1)
                val latMin = latMinValue?.toInt()
                val latSecValue = groups.getOrNull(2)
                val latSec = latSecValue?.toDouble()
                val latDir = groups.getOrNull(3)
                val lonDegValue = groups.getOrNull(4)
                val lonDeg = lonDegValue?.toIntOrNull()
                val lonMinValue = groups.getOrNull(5)
                val lonMin = lonMinValue?.toInt()
                val lonSecValue = groups.getOrNull(6)
                val lonSec = lonSecValue?.toDouble()
                val lonDirValue = groups.getOrNull(7)

                // The direction letters are optional in the pattern but required here. A DMS
                // string without N/S and E/W therefore matches yet returns null.
                if (latDeg == null || latMin == null || latSec == null || latDir == null
                    || lonDeg == null || lonMin == null || lonSec == null || lonDirValue == null
                ) return null

                // Example for 40°26'46"N 79°58'56"W: 40 + 26/60 + 46/3600 ≈ 40.4461, and -(79 +
                // 58/60 + 56/3600) ≈ -79.9822.
                fun to_decimal_dms(deg: Int, min: Int, sec: Double, dir: String): Double {
                    val decimal = deg + min / 60.0 + sec / 3600.0
                    return if (dir == "S" || dir == "W") -decimal else decimal
                }

                // With base 8 the first four groups hold the E/W part. They are swapped back so
                // the pair stays (latitude, longitude).
                val lat = if (base == 0) to_decimal_dms(latDeg, latMin, latSec, latDir)
                else to_decimal_dms(lonDeg, lonMin, lonSec, lonDirValue)
                val lng = if (base == 0) to_decimal_dms(lonDeg, lonMin, lonSec, lonDirValue)
                else to_decimal_dms(latDeg, latMin, latSec, latDir)
                Pair(lat, lng)
            }

            dmmMatcher.matches() -> {
                // Only the groups of the matching alternative are kept
                val base = if (dmmMatcher.group(1) != null) 0 else 6
                val groups = (1..6).map { dmmMatcher.group(base + it) }
                if (groups.isEmpty()) return null

                // Parse DMM con controlli null
                val firstDmm = groups.firstOrNull()
                val latDeg = firstDmm?.toIntOrNull()
                val latMinValue = groups.getOrNull(1)
                // Minutes are fractional here, while degrees stay whole numbers.
                val latMin = latMinValue?.toDouble()
                val latDir = groups.getOrNull(2)
                val lonDegValue = groups.getOrNull(3)
                val lonDeg = lonDegValue?.toIntOrNull()
                val lonMinValue = groups.getOrNull(4)
                val lonMin = lonMinValue?.toDouble()
                val lonDirValue = groups.getOrNull(5)

                if (latDeg == null || latMin == null || latDir == null
                    || lonDeg == null || lonMin == null || lonDirValue == null
                ) return null

                // Example for 40°26.767'N 79°58.933'W: 40 + 26.767/60 ≈ 40.4461, and -(79 +
                // 58.933/60) ≈ -79.9822.
                fun to_decimal_degrees(deg: Int, min: Double, dir: String): Double {
                    val decimal = deg + min / 60.0
                    return if (dir == "S" || dir == "W") -decimal else decimal
                }

                // Same swap as in DMS, so longitude-first input still yields (latitude,
                // longitude).
                val lat = if (base == 0) to_decimal_degrees(latDeg, latMin, latDir)
                else to_decimal_degrees(lonDeg, lonMin, lonDirValue)
                val lng = if (base == 0) to_decimal_degrees(lonDeg, lonMin, lonDirValue)
                else to_decimal_degrees(latDeg, latMin, latDir)
                Pair(lat, lng)
            }

            decimalMatch != null -> {
                // The sign comes only from a leading + or -, never from a direction letter.
                val lat = decimalMatch.groupValues[1].toDouble()
                val lng = decimalMatch.groupValues[2].toDouble()
                Pair(lat, lng)
            }

            else -> null
        }
    }
}
