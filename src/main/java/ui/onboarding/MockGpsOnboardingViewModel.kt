package ui.onboarding

import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import kotlinx.coroutines.launch
import repository.MockGpsRepository

/**
 * The mock-location onboarding's view model (not in the tree; written from MockLocationOnboarding's
 * call): its button stores that the onboarding was shown, so the tab starts elsewhere from then on.
 */
class MockGpsOnboardingViewModel(private val settings: MockGpsRepository) : BaseViewModel() {
    fun showLoading() {
        viewModelScope.launch { settings.setOnboardingShown() }
    }
}
