/*
 * Connects the screen to DebugPanelGateway: selections are written through it in a coroutine, and
 * the stored index is read back from it as a StateFlow.
 */
package bi

import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ni.DebugPanelGateway

class AfLinkViewModel(
    private val debugPanelGateway: DebugPanelGateway
) : BaseViewModel() {

    fun selectIndex(index: Int) {
        viewModelScope.launch {
            debugPanelGateway.setAfLinkIndex(index)
        }
    }

    /**
     * Eagerly starts collecting as soon as the view model is created and keeps going for the life
     * of viewModelScope.
     */
    fun getUiState(): StateFlow<Int> = debugPanelGateway.observeAfLinkIndex()
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)
}
