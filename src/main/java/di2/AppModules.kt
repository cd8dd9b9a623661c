package di2

import antivirus.AntivirusViewModel
import antivirus.AntivirusGateway
import antivirus.navigation.AntivirusNavigationApi
import antivirus.navigation.AntivirusRootNavigationApi
import antivirus.service.AntivirusServiceWrapper
import antivirus.settings.ScanSettingsRepository
import antivirus.subscription.AntivirusSubscriptionViewModel
import antivirus.thankyou.AntivirusThankYouViewModel
import app.antivirus.AntivirusBundleViewModel
import app.antivirus.threats.ThreatsViewModel
import app.antivirus.ui.AppListHolder
import app.antivirus2.AntivirusScanManager
import app.debugpanel.DebugPanelRepository
import apps.select.AppSelectionViewModel
import com.obvivik.navigation.AntivirusNavigationApiImpl
import com.obvivik.navigation.AntivirusRootNavigationApiImpl
import com.core.preference.provider.ProviderPreferenceStore
import app.filepermission.FilePermissionViewModel
import firstscan.FirstScanViewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import scanning.screen.ScanningViewModel
import scansettings.ScanSettings

val appModule = module {

    // Implementations
    single<AntivirusNavigationApi> { AntivirusNavigationApiImpl() }
    single<AntivirusRootNavigationApi> { AntivirusRootNavigationApiImpl() }

    // Factories create a new instance on every injection. Singles are created once and shared.
    factory { AntivirusViewModel(get(), get(), get(), get(), get()) }
    factory { FilePermissionViewModel(get()) }
    factory { ThreatsViewModel(get()) }
    factory { FirstScanViewModel() }
    factory { ScanningViewModel(get()) }
    factory { AntivirusSubscriptionViewModel(get(), get(), get()) }
    factory { AntivirusBundleViewModel(get(), get(), get()) }
    factory { AntivirusThankYouViewModel(get(), get(), get()) }
    factory { AppListHolder(get(), get()) }
    factory { AppSelectionViewModel(get(), get(), get()) }
    // The "shield" qualifier must match the one used for ScanSettingsRepository below, or Koin
    // injects a different store or fails to resolve.
    single(named("shield")) {
        val pom: ProviderPreferenceStore = get()
        pom.providePreferenceStore(get(), "shield", true)
    }

    factory<AntivirusServiceWrapper> { AntivirusScanManager(get(), get()) }
    // Single, so every consumer of ScanSettings shares one repository backed by the "shield"
    // store.
    single<ScanSettings> { ScanSettingsRepository(get(named("shield")), get(), get()) }
    // Requests for AntivirusGateway resolve to DebugPanelRepository.
    factory<AntivirusGateway> { DebugPanelRepository(get(), get(), get()) }

}
