/*
 * Suspends until the settings view model's IP flow yields a location with a country code, then
 * turns that code into a localized country name and records it with the view model.
 */
package com.ralvidor.connect

import app.geo.IpLocation
import kotlinx.coroutines.flow.first
import java.util.Locale

class CountryNameLoader(private val activity: MainActivity) {
    suspend fun loadCountryName() {
        val settingsViewModel = MainActivity.getSettingsViewModel(activity)
        val ipFlow = settingsViewModel.getIpFlow()

        // Waits for the first location that carries a country code.
        val ipLocation: IpLocation? = ipFlow.first(CountryPresenceCheck()::invokeWithCountry)

        // The lowercased code becomes the region of a locale with no language, so its display name
        // is the country's name.
        val location = Locale("", ipLocation?.country?.lowercase())

        val country = location.displayCountry
        // A blank name leaves the view model untouched.
        if (country.isNotEmpty()) {
            settingsViewModel.trackInitialGeoCountry(country)
        }
    }
}
