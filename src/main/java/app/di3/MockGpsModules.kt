package app.di3

import app.analytics2.GpsEventTracker
import cancelflow.CancelFlowNavigator
import com.taldezo.mock_gps_impl.navigation.MockGpsNavigationImpl
import com.taldezo.mock_gps_impl.navigation.MockLocationNavGraph
import com.taldezo.mock_gps_impl.navigation.NavigationViewModel
import app.location.favorite.GpsFavoriteViewModel
import app.favorites.GpsFavoritesViewModel
import mocknavigation.MockGpsNavigation
import mocknavigation.MockLocationNavigation
// not built yet: import onboarding.Composer
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module
import app.premium.MockLocationPremiumViewModel
import app.gps.ui.GpsLocationViewModel
import repository.MockGpsRepository
// not built yet: import route.RouteViewModel
import zt.SettingsRepository
import ui.onboarding.MockGpsOnboardingViewModel

private fun Scope.createLocationsGateway(params: ParametersHolder): MockGpsNavigation = MockGpsNavigationImpl()
private fun Scope.createMapViewModel(params: ParametersHolder) = MockLocationPremiumViewModel(get(), get(), get(), get(), get())
private fun Scope.createMainViewModel(params: ParametersHolder) = GpsEventTracker(get())
private fun Scope.createAccountViewModel(params: ParametersHolder) = GpsFavoriteViewModel(get(), get())
private fun Scope.createSubscriptionViewModel(params: ParametersHolder) = GpsFavoritesViewModel(get())
private fun Scope.createNavigationViewModel(params: ParametersHolder) = NavigationViewModel(get())
// not built yet: private fun Scope.createSimpleViewModel(params: ParametersHolder) = Composer()
/**
 * Both stores are looked up by qualifier, and only "mock_gps" is declared in this module. A
 * missing "remember" definition fails here, when the repository is first resolved.
 */
private fun Scope.createMockGpsRepository(params: ParametersHolder): MockGpsRepository = SettingsRepository(get(named("mock_gps")), get(named("remember")))
private fun Scope.createNavigationPort(params: ParametersHolder): MockLocationNavigation = MockLocationNavGraph()
// not built yet: private fun Scope.createRouteViewModel(params: ParametersHolder) = RouteViewModel(get())
private fun Scope.createSplashViewModel(params: ParametersHolder) = CancelFlowNavigator(get())

private fun declareMockGps(koinModule: Module) {

    with(koinModule) {
        factory { params -> createLocationsGateway(params) }
        // The "mock_gps" store and the FavoritesGateway are bound in favoritesModule (FavoritesModule.kt).
        // These singles are built once and shared by every factory below that depends on them.
        single { params -> createMockGpsRepository(params) }
        single { params -> createNavigationPort(params) }
        // Factories return a fresh view model on every injection, so no state carries between
        // screens.
        // not built yet: factory { params -> createRouteViewModel(params) }
        factory { params -> createSplashViewModel(params) }
        factory { params -> createMainViewModel(params) }
        factory { params -> createAccountViewModel(params) }
        factory { params -> createSubscriptionViewModel(params) }
        factory { params -> createNavigationViewModel(params) }
        factory { params -> createMapViewModel(params) }
        factory { MockGpsOnboardingViewModel(get()) }
        factory { GpsLocationViewModel(get(), get()) }
        // not built yet: factory { params -> createSimpleViewModel(params) }
    }

}

/**
 * Definitions are built lazily on first lookup, not when the module loads.
 */
val mockGpsModule = module { declareMockGps(this) }
