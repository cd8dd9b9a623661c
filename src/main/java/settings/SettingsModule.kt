/*
 * Defines a Koin module for the settings screens. It registers two navigation singletons bound to
 * their interfaces, seven view models, and two factory bindings that several of those view models
 * share. Each get call is resolved by type when an instance is created, not when the module is
 * built. Any type this module does not declare, such as PreferencesReader or BillingRepository,
 * must come from another module loaded into the same Koin context, or creation fails at that
 * point.
 */
package settings

import account.AccountViewModel
import ads.AdsManager
import analytics.AnalyticsTracker
import android.content.Context
import app.user2.UserGateway
import appinfo.AppInfoProvider
import auth.AuthRepository
import billing.BillingRepository
import com.velverex.navigation.SettingsNavigatorImpl
import com.velverex.navigation.SettingsRouterImpl
import devices.DevicesViewModel
import features.FeatureFlags
import general.GeneralSettingsViewModel
import logging.LogExporter
import navigationapi.SettingsNavigator
import navigationapi.SettingsRouter
import notifications.NotificationSettings
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import overview.OverviewViewModel
import permissions.PermissionsChecker
import preferences.PreferencesReader
import preferences.PreferencesWriter
import profile.ProfileViewModel
import purchases.PurchaseStateProvider
import remoteconfig.RemoteConfig
import settingsaccess.SettingsAccessChecker
import settingsaccess.SettingsSectionsProvider
import settingsdata.SettingsRepository
import settingsdata.SettingsStorage
import sounds.SoundRepository
import storage.BackupManager
import storage.CacheManager
import storage.ExportManager
import storage.StorageInfoProvider
import subscription.SubscriptionViewModel
import system.SystemSettingsViewModel
import usecase.SettingsAccessCheckerImpl
import usecase.SettingsSectionsProviderImpl

/**
 * Each call returns a new Module, and its definitions run only when an instance is requested.
 */
fun settingsModule(): Module = module {
    // One instance is kept for the lifetime of the Koin context. It is bound to the interface type
    // only, so requesting SettingsNavigatorImpl directly does not resolve.
    single<SettingsNavigator> { SettingsNavigatorImpl() }
    single<SettingsRouter> { SettingsRouterImpl() }
    // View model definitions are created per ViewModelStoreOwner and survive configuration changes
    // within that owner.
    viewModel {
        OverviewViewModel(
            get<PreferencesReader>(),
            get<PreferencesWriter>(),
        )
    }
    // The two factory bindings declared below are used here; their position in the module does not
    // matter, because resolution happens at creation time.
    viewModel {
        GeneralSettingsViewModel(
            get<PreferencesReader>(),
            get<AnalyticsTracker>(),
            get<SettingsSectionsProvider>(),
            get<SettingsAccessChecker>(),
        )
    }
    viewModel {
        ProfileViewModel(
            get<AnalyticsTracker>(),
            get<PermissionsChecker>(),
            get<BillingRepository>(),
            get<AppInfoProvider>(),
            get<PurchaseStateProvider>(),
            get<SettingsAccessChecker>(),
        )
    }
    viewModel {
        DevicesViewModel(
            get<PermissionsChecker>(),
            get<BillingRepository>(),
        )
    }
    viewModel {
        AccountViewModel(
            get<AnalyticsTracker>(),
            get<UserGateway>(),
            get<SettingsAccessChecker>(),
            get<AuthRepository>(),
        )
    }
    // Arguments are passed by position, so the get order must follow the constructor parameter
    // order.
    viewModel {
        SubscriptionViewModel(
            get<SettingsStorage>(),
            get<NotificationSettings>(),
            get<SettingsRepository>(),
            get<SoundRepository>(),
            get<UserGateway>(),
            get<PreferencesReader>(),
            get<AdsManager>(),
            get<PurchaseStateProvider>(),
            get<SettingsAccessChecker>(),
            get<AnalyticsTracker>(),
        )
    }
    // This resolves the Context registered with Koin, usually through androidContext when Koin is
    // started.
    viewModel {
        SystemSettingsViewModel(
            get<AppInfoProvider>(),
            get<CacheManager>(),
            get<StorageInfoProvider>(),
            get<BackupManager>(),
            get<ExportManager>(),
            get<LogExporter>(),
            get<Context>(),
        )
    }
    // A factory builds a new instance for every request, so each view model that needs it gets its
    // own provider.
    factory<SettingsSectionsProvider> {
        SettingsSectionsProviderImpl(
            get<AppInfoProvider>(),
            get<PermissionsChecker>(),
            get<FeatureFlags>(),
            get<PreferencesReader>(),
            get<BillingRepository>(),
        )
    }
    // The General, Profile, Account and Subscription view models each receive a separate checker
    // instance, so they share no state through it.
    factory<SettingsAccessChecker> {
        SettingsAccessCheckerImpl(
            get<AnalyticsTracker>(),
            get<RemoteConfig>(),
            get<SettingsRepository>(),
        )
    }
}
