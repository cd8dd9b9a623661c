/*
 * Progress of one IP lookup: in flight, found address, or failed.
 */
package app.ipcheck

sealed class IpCheckState {
    object Checking : IpCheckState()
    class Found(val ip: String) : IpCheckState()
    object Failed : IpCheckState()
}
