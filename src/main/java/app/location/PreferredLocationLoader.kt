/*
 * Resolves a location through a fixed chain: preferred, only when the request allows fallback,
 * then stored, then optimal. Preferred and optimal picks are saved before being returned, while a
 * stored one is returned as is. Found may hold null.
 */
package app.location

import app.location2.Location
import app.location2.LocationCallbacks
import app.location2.LocationGateway
import app.result2.AppResult
import kotlinx.coroutines.flow.first

class PreferredLocationLoader(private val locations: LocationGateway):
    LocationCallbacks() {

    private suspend fun findFallbackLocation(allowFallback: Boolean): Location? {
        val preferred = locations.preferredLocationFlow().first()

        // When fallback is not allowed, a present preferred location is skipped.
        if (preferred != null && allowFallback) {
            locations.saveLocation(preferred)
            return preferred
        }

        val stored = locations.storedLocationFlow().first()

        if (stored != null) {
            return stored
        }

        val selected = locations.getOptimalLocationFlow().first()

        if (selected != null) {
            locations.saveLocation(selected)
            return selected
        }

        // Only reached when selected is null, so this returns null.
        return selected
    }

    override suspend fun handle(request: Request): AppResult<Found> {

        val found = Found(findFallbackLocation(request.allowsFallback()))

        return createResult(found)
    }
}
