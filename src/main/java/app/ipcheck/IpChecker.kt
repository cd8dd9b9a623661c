/*
 * Tracks the device's public IP text and location in state flows. A background coroutine started
 * at construction checks once if the network is up, waits five seconds, then rechecks on debounced
 * AVAILABLE or CHANGE status. Callers can also trigger a delayed check through refreshIpAfter.
 * Both paths hold the mutex while they set Checking, fetch the text, then fetch the location.
 */
package app.ipcheck

import app.network.NetworkStatus
import app.network.NetworkUtils
import app.geo.IpLocation
import app.result2.foldResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class IpChecker(
    val checkIpGateway: IpCheckGateway
): KoinComponent {
    /**
     * Starts as Failed so the first refreshIpAfter call passes its guard.
     */
    val checkState = MutableStateFlow<IpCheckState>(IpCheckState.Failed)

    private val _ipResult = MutableStateFlow<IpLocation?>(null)

    val ipResult: StateFlow<IpLocation?>
        get() = _ipResult

    val networkUtils: NetworkUtils by inject()

    val mutex = Mutex()

    fun refreshIpAfter(after: Long = 0) {
        val current = checkState.value
        // When two callers read the same state, only the compareAndSet winner launches, and a
        // caller that sees Checking returns at once.
        if (current == IpCheckState.Checking || !checkState.compareAndSet(current, IpCheckState.Checking)) return

        GlobalScope.launch {
            delay(after)

            // Shared with checkIpAddress so refresh checks and network-triggered checks run one at
            // a time.
            mutex.withLock {
            checkState.value = IpCheckState.Checking

            checkIpGateway.getIpText()
                .foldResult(
                    { ip ->
                        checkState.value = IpCheckState.Found(ip)
                    },
                    {
                        // The location fetch below still runs after a text failure.
                        checkState.value = IpCheckState.Failed
                    }
                )

            checkIpGateway.getIpInfo().foldResult(
                {
                    _ipResult.value = it
                },
                {
                    // Failure clears the location here, whereas checkIpAddress keeps the old one.
                    _ipResult.value = null
                }
            )
            }
        }
    }

    // Checks once at start, then again whenever connectivity becomes available or changes
    init {
        GlobalScope
            .launch(Dispatchers.Default) {

                if (networkUtils.isNetworkAvailable()) {
                    checkIpAddress()
                }

                delay(5000)

                networkUtils.networkStatusFlow()
                    .debounce(1000)
                    .collectLatest {
                        when(it) {
                            NetworkStatus.AVAILABLE, NetworkStatus.CHANGE -> {
                                checkIpAddress()
                            }
                            else -> {}
                        }
                    }
            }
    }

    /**
     * coroutineScope waits for the launched emit to finish before returning.
     */
    private suspend fun checkIpAddress() = coroutineScope {
        mutex.withLock(this@IpChecker) {

            checkState.value = IpCheckState.Checking

            checkIpGateway.getIpText()
                .foldResult(
                    { ip ->
                        checkState.value = IpCheckState.Found(ip)
                    },
                    {
                        checkState.value = IpCheckState.Failed
                    }
                )

            checkIpGateway.getIpInfo().foldResult(
                {
                    launch {
                        _ipResult.emit(it)
                    }
                },
                { }
            )
        }
    }
}
