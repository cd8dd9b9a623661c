/*
 * Picks the location for an auto-connect request and wraps it, possibly null, in Found. The
 * default, optimal and stored locations each come from the first value of a gateway flow. The
 * stored location's region is checked against the config's allowed regions, built from
 * locationsFor(0) plus customLocations.
 */
package app.location

import android.content.Context
import app.error.AutoConnectRequest
import app.location2.Location
import app.location2.LocationEventSource
import app.location2.LocationGateway
import com.ralvidor.connect.R
import app.result2.AppResult
import vpnconfig.VpnConfigGateway
import kotlinx.coroutines.flow.first

class BestLocationResolver(private val locations: LocationGateway,
                           private val context: Context,
                           private val vpnConfig: VpnConfigGateway
): LocationEventSource() {

    override suspend fun handle(request: AutoConnectRequest): AppResult<LocationEventSource.Found> {
        val bestLocation = findBestLocation()
        val found = LocationEventSource.Found(bestLocation)
        return createResult(found)
    }

    private suspend fun findBestLocation(): Location? {
        val defaultLocation = locations.defaultLocationFlow().first()

        // The selected location is only considered when there is no default location
        val selectedLocation = if(defaultLocation == null) {
            val loc = locations.getOptimalLocationFlow().first()

            loc
        } else {
            null
        }

        val storedLocation = locations.storedLocationFlow().first()

        var allowedRegions = vpnConfig.locationsFor(0)
        allowedRegions += vpnConfig.customLocations()

        // A null stored location, or one in an allowed region, leads to the optimal or default
        // pick; a stored location in any other region takes the else branch.
        return if (storedLocation == null || allowedRegions.contains(storedLocation.region)) {

            // The selected location is marked optimal, renamed, saved and returned.
            if (selectedLocation != null) {
                // The object is changed before saveLocation, so the saved copy carries the flag
                // and the localized name.
                selectedLocation.isOptimalLocation = true

                val idText = context.getString(R.string.optimal_location_name)

                selectedLocation.name = idText

                locations.saveLocation(selectedLocation)

                selectedLocation
            } else {
                // Reached when a default exists or no optimal location was found; in the second
                // case this reads null again.
                locations.defaultLocationFlow().first()
            }
        } else {
            // For example, a stored location in a region not on the list is kept unless it is
            // marked optimal and a default exists, in which case the default replaces it.
            if (!storedLocation.isOptimalLocation || locations.defaultLocationFlow().first() == null) {
                storedLocation
            }
            else {
                locations.defaultLocationFlow().first()
            }
        }
    }
}
