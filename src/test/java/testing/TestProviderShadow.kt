package testing

import android.location.Location
import android.location.LocationManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLocationManager

/**
 * The device's GPS test provider, which Robolectric's LocationManager leaves to a system service it
 * does not run: while a test provider stands under a name, the locations set on it are that
 * provider's reported position; once it is removed, the provider reports its real position again.
 */
@Implements(LocationManager::class)
class TestProviderShadow : ShadowLocationManager() {
    private val realLocations = mutableMapOf<String, Location?>()

    @Implementation
    protected fun addTestProvider(
        provider: String, requiresNetwork: Boolean, requiresSatellite: Boolean, requiresCell: Boolean,
        hasMonetaryCost: Boolean, supportsAltitude: Boolean, supportsSpeed: Boolean, supportsBearing: Boolean,
        powerRequirement: Int, accuracy: Int,
    ) {
        require(provider !in realLocations) { "Provider \"$provider\" already exists" }
        realLocations[provider] = getLastKnownLocation(provider)
    }

    @Implementation
    protected fun setTestProviderEnabled(provider: String, enabled: Boolean) {
        require(provider in realLocations) { "Provider \"$provider\" unknown" }
        setProviderEnabled(provider, enabled)
    }

    @Implementation
    protected fun setTestProviderLocation(provider: String, location: Location) {
        require(provider in realLocations) { "Provider \"$provider\" unknown" }
        simulateLocation(Location(location).apply { this.provider = provider })
    }

    @Implementation
    protected fun removeTestProvider(provider: String) {
        require(provider in realLocations) { "Provider \"$provider\" unknown" }
        realLocations.remove(provider)?.let { simulateLocation(it) }
    }
}
