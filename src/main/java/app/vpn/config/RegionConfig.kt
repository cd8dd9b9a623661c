/*
 * Wraps a region name; as a plain class, it compares by reference.
 */
package app.vpn.config

class RegionConfig (

    val region: String,
    )
