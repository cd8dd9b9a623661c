/*
 * Declares one Koin module wiring the antivirus feature: navigation implementations, view models,
 * a named preference store and scan services. Each constructor argument is resolved by type
 * through get(), so every parameter type must be defined here or in another loaded module. Single
 * entries share one instance per container, factory entries build a new object on each request,
 * and viewModel entries go through Koin's Android ViewModel support.
 */
package di2

import apps.select.AppSelectionViewModel
import antivirus.AntivirusViewModel
import antivirus.AntivirusBottomNavigationApi
import antivirus.AntivirusGateway
import antivirusapi.AntivirusNavigationApi
import antivirusapi.AntivirusRootNavigationApi
import com.obvivik.navigation.AntivirusNavigationApiImpl
import com.obvivik.navigation.AntivirusRootNavigationApiImpl
import app.antivirus2.AntivirusScanManager
import antivirus.settings.ScanSettingsRepository
import app.antivirus.threats.ThreatsViewModel
import app.filepermission.FilePermissionViewModel
import firstscan.FirstScanViewModel
import scanning.screen.ScanningViewModel
import app.antivirus.ui.ExpiredSubscriptionViewModel
import app.antivirus.AntivirusBundleViewModel
import antivirus.thankyou.AntivirusThankYouViewModel
import app.debugpanel.DebugPanelRepository
import com.core.preference.provider.ProviderPreferenceStore
import org.koin.core.qualifier.named
import org.koin.core.module.dsl.viewModel
import app.antivirus3.AntivirusViewModel as HolderViewModel
import org.koin.dsl.binds
import org.koin.dsl.module
import scansettings.ScanSettings
import service.AntivirusServiceWrapper

val appModule = module {

    // Implementations
    // The same instance is the products tab's antivirus graph (AntivirusBottomNavigationApi).
    single { AntivirusNavigationApiImpl() } binds arrayOf(AntivirusNavigationApi::class, AntivirusBottomNavigationApi::class)
    single<AntivirusRootNavigationApi> { AntivirusRootNavigationApiImpl() }

    // A factory, so each injection gets a new instance.
    factory { AntivirusViewModel(get(), get(), get(), get(), get()) }
    // The antivirus tab's holder (its start screen and scan request).
    viewModel { HolderViewModel(get(), get(), get()) }
    factory { FilePermissionViewModel(get()) }
    factory { ThreatsViewModel(get()) }
    factory { FirstScanViewModel() }
    factory { ScanningViewModel(get()) }
    viewModel { ExpiredSubscriptionViewModel(get(), get()) }
    // not built yet: factory { AntivirusSubscriptionViewModel(get(), get(), get()) }
    viewModel { AntivirusBundleViewModel(get(), get(), get()) }
    viewModel { AntivirusThankYouViewModel(get(), get(), get()) }
    // not built yet: factory { AppListHolder(get(), get()) }
    factory { AppSelectionViewModel(get(), get(), get()) }
    single(named("shield")) {
        val pom: ProviderPreferenceStore = get()
        pom.createPreferenceStore(get(), "shield", true)
    }

    // Only the interface is bound, so callers must request AntivirusServiceWrapper, not
    // AntivirusScanManager, and each request builds a new manager.
    factory<AntivirusServiceWrapper> { AntivirusScanManager(get(), get()) }
    // A single, so every consumer of ScanSettings shares one repository instance.
    single<ScanSettings> { ScanSettingsRepository(get(named("shield")), get(), get()) }
    // Resolvable only as AntivirusGateway, with a new instance on each request.
    factory<AntivirusGateway> { DebugPanelRepository(get(), get(), get()) }

}
