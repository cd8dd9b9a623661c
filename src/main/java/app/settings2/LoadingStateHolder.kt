/*
 * Keeps a loading flag, starting true, behind a read-only StateFlow. Each pulseLoading call
 * launches its own coroutine on a main-thread scope, which sets the flag to false and restores it
 * to true 500 ms later.
 */
package app.settings2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LoadingStateHolder {
    private val loadingState = MutableStateFlow(true)
    private val scope = CoroutineScope(Dispatchers.Main)

    fun getLoadingState(): StateFlow<Boolean> = loadingState

    fun pulseLoading() {
        scope.launch {
            loadingState.value = false
            delay(500)
            loadingState.value = true
        }
    }
}
