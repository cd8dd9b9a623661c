package com.taldezo.mock_gps_impl.navigation

import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import repository.MockGpsRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

class NavigationViewModel(
    private val gateway: MockGpsRepository
): BaseViewModel() {

    /**
     * Suspends until the gateway emits once, returns that value, then stops collecting.
     */
    suspend fun fetchMainScreenShowCount() = gateway.mainScreenShowCount.first()

    /**
     * Each call builds a new StateFlow in viewModelScope, holding null until the gateway's first
     * emission.
     */
    fun observeLocationState() = gateway.startDestination
        .stateIn(viewModelScope, SharingStarted.Lazily, null)

    /**
     * Returns only the first emitted history snapshot; later changes are not observed.
     */
    suspend fun fetchFirstTimePerInstall() = gateway.firstTimePerInstall.first()

    suspend fun fetchOnboardingShown() = gateway.onboardingShown.first()

    /**
     * The introductions that the user has been through (the onboarding shown, the setup description
     * still to see), which pick the tab's screen with the tier: each change picks it again.
     */
    val introductions = combine(gateway.onboardingShown, gateway.firstTimePerInstall) { shown, firstTime -> shown to firstTime }
}
