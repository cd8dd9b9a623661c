package cancelflow

import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import kotlinx.coroutines.launch
import repository.MockGpsRepository

/**
 * The mock-location setup description's view model (not in the tree; written from its call and
 * mockGpsModule's binding): continuing stores that the description was seen once on this install,
 * so the tab starts on the setup steps or the map from then on.
 */
class CancelFlowNavigator(private val settings: MockGpsRepository) : BaseViewModel() {
    fun onSetupContinue() {
        viewModelScope.launch { settings.setFirstTimePerInstall() }
    }
}
