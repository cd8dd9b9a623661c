package app.vpn.sync

import app.sync.ConfigStore
import app.sync.TcpSyncStore
import app.sync.UdpSyncStore
import app.sync.WgSyncStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Start and end are passed through unchanged, with no check that start is not after end.
 */
internal class PrimaryRangeFetch(
    private val repository: ConfigRepositoryImpl,
    private val start: Int,
    private val end: Int,
) {
    /**
     * Passes the range to the repository's IKEv2 config DAO.
     */
    suspend fun fetch() {
        repository.configIkev2Dao.fetchPage(start, end)
    }
}

internal class SecondaryRangeFetch(
    private val repository: ConfigRepositoryImpl,
    private val start: Int,
    private val end: Int,
) {
    /**
     * Passes the range to the repository's TCP config DAO.
     */
    suspend fun fetch() {
        repository.configTcpDao.fetchPage(start, end)
    }
}

internal class TertiaryRangeFetch(
    private val repository: ConfigRepositoryImpl,
    private val start: Int,
    private val end: Int,
) {
    /**
     * Passes the range to the repository's UDP config DAO.
     */
    suspend fun fetch() {
        repository.configUdpDao.fetchPage(start, end)
    }
}

internal class QuaternaryRangeFetch(
    private val repository: ConfigRepositoryImpl,
    private val start: Int,
    private val end: Int,
) {
    /**
     * Passes the range to the repository's WireGuard config DAO.
     */
    suspend fun fetch() {
        repository.configWgDao.fetchPage(start, end)
    }
}

internal class ListSyncLauncher(
    private val ikev2Configs: List<ConfigStore>?,
    private val tcpConfigs: List<TcpSyncStore>?,
    private val udpConfigs: List<UdpSyncStore>?,
    private val wgConfigs: List<WgSyncStore>?,
    private val repository: ConfigRepositoryImpl,
) {
    /**
     * Launches a sync job in [scope] for each list that is present and
     * returns the job of the last list, or null when that list is absent.
     */
    suspend fun launchAll(scope: CoroutineScope): Job? {
        // Each present list gets its own coroutine in the scope, so the syncs may run
        // concurrently. A null list is skipped, but an empty list is still launched.
        ikev2Configs?.let { scope.launch { syncIkev2(it, repository) } }
        tcpConfigs?.let { scope.launch { syncTcp(it, repository) } }
        udpConfigs?.let { scope.launch { syncUdp(it, repository) } }
        // Only the WireGuard job is returned. The other jobs run in the same scope, and this
        // result cannot join or cancel them. A null result does not mean nothing was launched.
        return wgConfigs?.let { scope.launch { syncWg(it, repository) } }
    }
}
