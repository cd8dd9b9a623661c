/*
 * Holds a region name; like RegionConfig, equality is by reference, not value.
 */
package app.vpn.config

class RegionHolder (
        val region : String,
        )
