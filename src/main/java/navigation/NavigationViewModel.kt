package navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import interactors.StopVpnInteractor
import kotlinx.coroutines.launch

/** The TV's navigation on a session's end: the forced log-out screen comes after the tunnel stops. */
class NavigationViewModel(private val stopVpn: StopVpnInteractor) : ViewModel() {
    fun showExpiredScreen() {
        viewModelScope.launch { stopVpn(StopVpnInteractor.Params(userInitiated = false)).await() }
    }
}
