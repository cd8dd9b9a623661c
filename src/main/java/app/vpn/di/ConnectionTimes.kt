package app.vpn.di

/** When the user last tapped connect or disconnect and when the tunnel last came up or went down (ms). */
object ConnectionTimes {
    var connectClickedAt = 0L
    var disconnectClickedAt = 0L
    var connectedAt = 0L
    var disconnectedAt = 0L
}
