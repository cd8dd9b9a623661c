package app.network

/** A change of the device's network, as NetworkUtils.networkStatusFlow reports it. */
enum class NetworkStatus { AVAILABLE, CHANGE, UNAVAILABLE }
