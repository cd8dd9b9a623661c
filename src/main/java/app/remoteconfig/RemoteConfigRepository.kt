package app.remoteconfig

import kotlinx.coroutines.flow.Flow

/** The remote-config switches that the VPN view model reads. */
interface RemoteConfigRepository {
    /** Whether the VPN configs are refreshed when the screen asks for it. */
    fun refreshEnabledFlow(): Flow<Boolean>
}
