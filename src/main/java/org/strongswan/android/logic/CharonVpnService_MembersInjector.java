/*
 * Fills three fields of a CharonVpnService (mServersManager, mBillingManager and mAppPreferences)
 * from Provider objects given once at construction. injectMembers sets all three in one call,
 * taking a new get() from each provider every time it runs. The static inject methods set a single
 * field each from a provider passed in with the call. The providers sit in final fields, so one
 * injector can fill any number of instances.
 */
package org.strongswan.android.logic;

import dagger.MembersInjector;

import javax.inject.Provider;

import unnamed.BillingManager;
import unnamed.AppPreferences;
import unnamed.ServersManager;

public final class CharonVpnService_MembersInjector implements MembersInjector<CharonVpnService> {
  private final Provider<ServersManager> mServersManagerProvider;

  private final Provider<BillingManager> mBillingManagerProvider;

  private final Provider<AppPreferences> mAppPreferencesProvider;

  public CharonVpnService_MembersInjector(
      Provider<ServersManager> mServersManagerProvider,
      Provider<BillingManager> mBillingManagerProvider,
      Provider<AppPreferences> mAppPreferencesProvider) {
    // These asserts only run when Java assertions are enabled; otherwise a null provider is stored
    // and fails with an exception at its first get() call.
    assert mServersManagerProvider != null;
    this.mServersManagerProvider = mServersManagerProvider;
    assert mBillingManagerProvider != null;
    this.mBillingManagerProvider = mBillingManagerProvider;
    assert mAppPreferencesProvider != null;
    this.mAppPreferencesProvider = mAppPreferencesProvider;
  }

  public static MembersInjector<CharonVpnService> create(
      Provider<ServersManager> mServersManagerProvider,
      Provider<BillingManager> mBillingManagerProvider,
      Provider<AppPreferences> mAppPreferencesProvider) {
    return new CharonVpnService_MembersInjector(
        mServersManagerProvider, mBillingManagerProvider, mAppPreferencesProvider);
  }

  @Override
  public void injectMembers(CharonVpnService instance) {
    // A null instance is rejected before any provider is called, so no get() runs for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mServersManager = mServersManagerProvider.get();
    instance.mBillingManager = mBillingManagerProvider.get();
    instance.mAppPreferences = mAppPreferencesProvider.get();
  }

  /**
   * Unlike injectMembers, these static setters do no null check on the instance.
   */
  public static void injectMServersManager(
      CharonVpnService instance, Provider<ServersManager> mServersManagerProvider) {
    instance.mServersManager = mServersManagerProvider.get();
  }

  public static void injectMBillingManager(
      CharonVpnService instance, Provider<BillingManager> mBillingManagerProvider) {
    instance.mBillingManager = mBillingManagerProvider.get();
  }

  public static void injectMAppPreferences(
      CharonVpnService instance, Provider<AppPreferences> mAppPreferencesProvider) {
    instance.mAppPreferences = mAppPreferencesProvider.get();
  }
}
