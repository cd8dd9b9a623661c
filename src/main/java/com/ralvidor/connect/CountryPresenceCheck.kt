/*
 * Tests whether a location exists and has a nonempty country code.
 */
package com.ralvidor.connect

import app.geo.IpLocation

class CountryPresenceCheck {
    suspend fun invokeWithCountry(ipLocation: IpLocation?): Boolean {
        return ipLocation?.country?.isNotEmpty() ?: false
    }
}
