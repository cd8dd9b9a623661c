package bottomnav

import bottombar.ProductsNavigationApi
import bottombar.SettingsBottomBarNavigationApi
import bottombar.VpnBottomBarNavigationApi
import app.products.ProBasicSecurityViewModel
import app.products.ProductsViewModel
import bottombar.ProductsInternalNavigationApi
import com.renbelio.internal.navigation.ProductsInternalNavigationApiImpl
import com.renbelio.internal.navigation.ProductsNavigationImpl
import com.renbelio.internal.navigation.SettingsBottomBarNavigationImpl
import com.renbelio.internal.navigation.VpnBottomBarNavigationImpl
import feature.BottomBarHolderApi
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.binds
import org.koin.dsl.module
import purchase.PurchaseState
import secondary.SecondaryFeature

/**
 * The bottom bar holder, which the root NavHost registers, and the three tabs it hosts; each tab
 * gets the navigation APIs of the features that it registers; the products tab's screen its view model.
 */
val bottomNavigationModule = module {
    single<BottomBarHolderApi> { BottomNavigationApiImpl() }
    single<VpnBottomBarNavigationApi> { VpnBottomBarNavigationImpl(get(), get(), get()) }
    single<SettingsBottomBarNavigationApi> { SettingsBottomBarNavigationImpl(get(), get(), get()) }
    single<ProductsNavigationApi> { ProductsNavigationImpl(get(), get(), get(), get()) } binds
        arrayOf(SecondaryFeature::class, PurchaseState::class)
    viewModel { ProductsViewModel(get(), get(), get(), get()) }
    // The pro/basic paywall (root level: My Account opens it for the pro/basic test's groups).
    single<ProductsInternalNavigationApi> { ProductsInternalNavigationApiImpl() }
    viewModel { ProBasicSecurityViewModel(get(), get(), get(), get()) }
}
