/*
 * Runs the main VPN screen: it builds the view through MainView, wires every button and drawer
 * item, and reacts to LiveData from MainViewModel, VpnViewModel, SubscriptionsViewModel and the
 * shared view model returned by getViewModelGlobal(). The latest ConnectionState from the shared
 * vpnState() stream is cached in vpnState. The checkStateFor* methods read that field to decide
 * whether a click may go on, which dialog to show instead and which analytics event to send. The
 * connect button's look follows VpnStatus from VpnViewModel, not the ConnectionState. d(Bundle)
 * must run before any listener or observer fires, because it assigns the view-model fields they
 * all dereference. Connecting needs VPN consent, requested with code 1024 and finished in a(int,
 * int, Intent); code 1025 is used for the storage permission.
 */
package com.alrelin.veepnnew.presentation.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.l;
import androidx.lifecycle.r;
import androidx.lifecycle.z;

import b.f.b.q;
import b.f.b.s;
import b.g_2;
import b.h_2;
import b.k.g;
import b.k_2;
import b.t;

import com.alrelin.veepnnew.domain.analytics.Analytics;
import com.alrelin.veepnnew.domain.global.ErrorCodes;
import com.alrelin.veepnnew.domain.global.models.AccountInfo;
import com.alrelin.veepnnew.domain.global.models.ActiveState;
import com.alrelin.veepnnew.domain.global.models.BlockedState;
import com.alrelin.veepnnew.domain.global.models.ConnectionState;
import com.alrelin.veepnnew.domain.global.models.DefaultSettingsState;
import com.alrelin.veepnnew.domain.global.models.ErrorModel;
import com.alrelin.veepnnew.domain.global.models.ErrorState;
import com.alrelin.veepnnew.domain.global.models.IdleState;
import com.alrelin.veepnnew.domain.global.models.Location;
import com.alrelin.veepnnew.domain.global.models.PausedState;
import com.alrelin.veepnnew.domain.global.models.ReadyState;
import com.alrelin.veepnnew.domain.global.models.ServiceState;
import com.alrelin.veepnnew.domain.global.models.VpnStatus;
import com.alrelin.veepnnew.presentation.VpnViewModel;
import com.alrelin.veepnnew.presentation.global.DialogFactory;
import com.alrelin.veepnnew.presentation.global.base.BaseFragment;
import com.alrelin.veepnnew.presentation.global.custom_view.dialogs.BaseAppDialog;
import com.alrelin.veepnnew.presentation.global.custom_view.dialogs.FindingDGAServerDialog;
import com.alrelin.veepnnew.presentation.global.custom_view.dialogs.RateUsDialog;
import com.alrelin.veepnnew.presentation.subscriptions.SubscriptionsViewModel;
import com.alrelin.veepnnew.presentation.web_view.WebViewActivity;
import com.alrelin.veepnnew.util.DeviceInfo;
import com.alrelin.veepnnew.util.EmailIntentBuilder;
import com.alrelin.veepnnew.util.NetworkChecker;

import java.util.HashMap;
import java.util.List;

import org.a.a.e_2;

public final class MainFragment
  extends BaseFragment
{
  /**
   * Holds one property reference for the analytics property backed by analyticsLazy; getAnalytics
   * reads slot 0.
   */
  static final g[] delegatedProperties = { (g)s.a(new q(s.a(MainFragment.class), "analytics", "getAnalytics()Lcom/alrelin/veepnnew/domain/analytics/Analytics;")) };
  public static final Companion Companion = new Companion(null);
  /**
   * Lookups by view id, created on the first findCachedView call and emptied by clearViewCache.
   */
  private HashMap findViewCache;
  private final g_2 analyticsLazy;
  private final MainView mainView;
  /**
   * Null until d(Bundle) runs; every click listener and observer dereferences it without a check.
   */
  private MainViewModel mainViewModel;
  private VpnViewModel vpnViewModel;
  /**
   * Starts as IdleState, so every checkStateFor* method lets clicks through before the first
   * vpnState() emission; only the vpnState() observer replaces it.
   */
  private ConnectionState vpnState;
  /**
   * Non-null only while the finding-server dialog is up; the findingServerState observer uses it
   * to avoid a second dialog and to reach the shown one again.
   */
  private FindingDGAServerDialog findingServerDialog;
  private final EmailIntentBuilder emailIntentBuilder;
  private SubscriptionsViewModel subscriptionsViewModel;
  
  public MainFragment()
  {
    // The null qualifier and this parameter holder are captured by the lambda below and passed
    // unchanged into the lookup whenever it runs.
    final org.b.b.f.b_2 qualifier = (org.b.b.f.b_2)null;
    final b.f.a.a_2<org.b.b.c.a_2> parameters = org.b.b.c.b_2.a();
    // Resolves the Analytics instance lazily through Koin
    analyticsLazy = h_2.a((b.f.a.a_2)new b.f.a.a_2()
    {
      @Override
      public final Object invoke()
      {
          org.b.b.b_2 koin = MainFragment.this.getKoin();
          String name = "";
          return koin.a().a(new org.b.b.b.d_2(name, s.a(Analytics.class), qualifier, parameters));
      }
    });
    this.mainView = new MainView();
    this.vpnState = ((ConnectionState)new IdleState());
    this.emailIntentBuilder = new EmailIntentBuilder();
  }
  
  private final Analytics getAnalytics()
  {
    g_2 localLazy = analyticsLazy;
    g localG = delegatedProperties[0];
    return (Analytics)localLazy.a();
  }
  
  private final void updateStatusVisibility()
  {
    // 0 and 8 are View.VISIBLE and View.GONE, so the status text shows only while isVpnVisible()
    // is true.
    TextView localTextView = mainView.getStatusView();
    VpnViewModel localVpnViewModel = vpnViewModel;
    int i;
    if(localVpnViewModel.isVpnVisible()) {
        i = 0;
    }else {
        i = 8;
    }
    localTextView.setVisibility(i);
  }
  
  private final void setupClickListeners()
  {
    // The button always starts disconnected; the statusLiveData observer later sets the state that
    // matches the real VpnStatus.
    mainView.setConnectButtonState(MainView.ButtonState.disconnected());
    mainView.getVpnStatusView().getToggleView().setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        // A refused click skips both analytics and onStatusToggleClicked; states other than Ready,
        // Active and Paused send no analytics event but still reach onStatusToggleClicked.
        if (!canHandleClick()) {
          return;
        }
        handleViewClick();
        ConnectionState localConnectionState = vpnState;
        if ((localConnectionState instanceof ReadyState)) {
          getAnalytics().trackReadyToggleClick();
        } else if ((localConnectionState instanceof ActiveState)) {
          getAnalytics().trackActiveToggleClick();
        } else if ((localConnectionState instanceof PausedState)) {
          getAnalytics().trackPausedToggleClick();
        }
        getViewModelGlobal().onStatusToggleClicked();
      }
	});
    mainView.getMenuButton().setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        // checkStateForDrawerOpen returns true for every state it knows, so this gate only adds
        // its analytics calls; onDrawerToggled is reported for both branches.
        if (checkStateForDrawerOpen()) {
            // 8388611 is Gravity.START
            if (mainView.getDrawerLayout().g(8388611))
            {
              mainView.getDrawerLayout().f(8388611);
            }
            else
            {
              mainView.getDrawerLayout().e(8388611);
            }
            mainViewModel.onDrawerToggled();
          }
        }
    });
    mainView.getSettingsButton().setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if (canHandleClick())
        {
          handleViewClick();
          Log.d(getLogTag(), "Settings click");
          navigateToDestination(com.ralvidor.connect.R.id.action_mainFragment_to_settingsActivity);
        }
      }
    });
    mainView.getLocationsButton().setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        // Clicks are dropped while CONNECTING even before the canHandleClick gate; CONFIGURATION
        // is not caught by this check.
        if (((VpnStatus)vpnViewModel.statusLiveData().a() == VpnStatus.CONNECTING)) {
          return;
        }
        if (canHandleClick())
        {
          handleViewClick();
          // For example, BlockedState makes checkStateForConnect return false and nothing happens,
          // while ServiceState shows the subscription dialog instead; when the status is CONNECTED
          // a second analytics event goes out before navigating.
          if (checkStateForConnect())
          {
            getAnalytics().trackLocationsClick();
            if ((VpnStatus)vpnViewModel.statusLiveData().a() == VpnStatus.CONNECTED) {
              getAnalytics().trackLocationsClickWhileConnected();
            }
            navigateToDestination(com.ralvidor.connect.R.id.action_mainFragment_to_locationsActivity);
          }
        }
      }
    });
    mainView.getConnectButton().setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        // The network check runs before handleViewClick, so an offline click only shows the
        // no-connection dialog with no listener. Online, checkStateForVpnConnecting may block with
        // a dialog; then either consent is already given and tryConnect runs here, or the system
        // consent flow starts and connecting resumes in a(int, int, Intent).
        if (!canHandleClick()) {
          return;
        }
        if (NetworkChecker.instance.isConnected())
        {
          handleViewClick();
          if (!checkStateForVpnConnecting()) {
            return;
          }
          if (isVpnPermissionGranted())
          {
            // onActivated and the connecting button state follow only when tryConnect returns
            // true.
            if (vpnViewModel.tryConnect())
            {
              mainViewModel.onActivated();
              mainView.setConnectButtonState(MainView.ButtonState.connecting());
            }
          }
          else {
            requestVpnPermission();
          }
        }
        else
        {
          showNoConnectionDialog((BaseAppDialog.ButtonClickListener)null);
        }
      }
    });
    mainView.getCancelButton().setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        // The button resets to disconnected before the gate, so even a refused click changes it,
        // while trackCancelClick and cancelConnection run only for accepted clicks.
        mainView.setConnectButtonState(MainView.ButtonState.disconnected());
        if (!canHandleClick()) {
          return;
        }
        handleViewClick();
        getAnalytics().trackCancelClick();
        vpnViewModel.cancelConnection();
      }
    });
    mainView.getNavigationMenu().getAccountItem().setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        // No canHandleClick gate here; every click reaches onAccountClicked.
        mainViewModel.onAccountClicked();
      }
    });
    mainView.getNavigationMenu().getLoginItem().setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        // onLoginClicked runs on every click, ahead of both gates, and handleViewClick is never
        // called here; navigation is blocked only when checkStateForMenuShowing fails, which
        // happens just in DefaultSettingsState after the sign-up dialog.
        mainViewModel.onLoginClicked();
        if (!canHandleClick()) {
          return;
        }
        if (!checkStateForMenuShowing()) {
          return;
        }
        navigateToDestination(com.ralvidor.connect.R.id.action_mainFragment_to_accountActivity);
      }
    });
    mainView.getNavigationMenu().getUpgradeItem().setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if (!canHandleClick()) {
          return;
        }
        handleViewClick();
        navigateToSubscriptions();
        Log.d(getLogTag(), "Upgrade click");
      }
    });
    mainView.getNavigationMenu().getHelpItem().setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        // No canHandleClick gate; onHelpClicked always runs, and navigation depends only on
        // checkStateForMenuShowing.
        mainViewModel.onHelpClicked();
        if (!checkStateForMenuShowing()) {
          return;
        }
        navigateToDestination(com.ralvidor.connect.R.id.action_mainFragment_to_helpActivity);
      }
    });
    mainView.getNavigationMenu().getSubscriptionsItem().setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if (!canHandleClick()) {
          return;
        }
        handleViewClick();
        // handleViewClick has already run, so an offline click is counted as handled yet only
        // shows the no-connection dialog.
        if (!NetworkChecker.instance.isConnected())
        {
          showNoConnectionDialog((BaseAppDialog.ButtonClickListener)null);
          return;
        }
        subscriptionsViewModel.openSubscriptions();
      }
    });
    mainView.getNavigationMenu().getSignInItem().setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if (!canHandleClick()) {
          return;
        }
        handleViewClick();
        navigateToDestination(com.ralvidor.connect.R.id.action_mainFragment_to_authorizationSignInActivity);
      }
    });
  }
  
  private final void navigateToSubscriptions()
  {
    // Shared by the upgrade menu item, the subscription-required dialog and subscriptionsEvent, so
    // all three land on the same destination.
    navigateToDestination(com.ralvidor.connect.R.id.action_mainFragment_to_SubscriptionsFragment);
  }
  
  private final void openUpgradePage()
  {
    // The network is checked before the Context, so offline the dialog appears even if t() is
    // null.
    if (!NetworkChecker.instance.isConnected())
    {
      showNoConnectionDialog((BaseAppDialog.ButtonClickListener)null);
      return;
    }
    Context localObject = t();
    if (localObject == null) {
      return;
    }
    WebViewActivity.Companion localCompanion = WebViewActivity.Companion;
    String str = localObject.getString(com.ralvidor.connect.R.string.main_upgrade);
    String link = localObject.getString(com.ralvidor.connect.R.string.slots_link);
    WebViewActivity.Companion.startWithDefaults(localCompanion, localObject, str, link, false, 8, null);
      // overridePendingTransition(0, 0) opens the web screen without a transition animation.
      w().overridePendingTransition(0, 0);
  }
  
  private final void observeViewModels()
  {
    LiveData<Boolean> localFindingServerState = mainViewModel.findingServerState();
    // Every observer below is registered with this fragment, cast to l, as its owner argument.
    l localObject1 = (l)this;
    localFindingServerState.a(localObject1, (r)new r<Boolean>()
    {
      @Override
      public final void a(Boolean paramAnonymousBoolean)
      {
        // Null values are ignored. true creates the dialog and shows it under the tag
        // FindingServer, unless there is no Context or one is already stored, so repeated true
        // values never stack dialogs. false calls a() on the stored dialog and clears the field,
        // so the next true builds a fresh one.
        if (paramAnonymousBoolean == null) {
          return;
        }
        boolean show = paramAnonymousBoolean.booleanValue();
        FindingDGAServerDialog localFindingDGAServerDialog;
        if (show)
        {
          Context localContext = t();
          if (localContext == null || findingServerDialog != null) {
            return;
          }
          findingServerDialog = new DialogFactory().createFindingServerDialog(localContext);
          localFindingDGAServerDialog = findingServerDialog;
          localFindingDGAServerDialog.a(B(), "FindingServer");
          return;
        }
        if (show) {
            throw new k_2();
        }
        localFindingDGAServerDialog = findingServerDialog;
        if (localFindingDGAServerDialog == null) {
          return;
        }
          localFindingDGAServerDialog.a();
          findingServerDialog = ((FindingDGAServerDialog)null);
      }
    });
    mainViewModel.rateUsEvent().a(localObject1, (r)new r<t>()
    {
      @Override
      public final void a(t paramAnonymoust)
      {
        showRateUsDialog();
      }
    });
    mainViewModel.feedbackEvent().a(localObject1, (r)new r<t>()
    {
      @Override
      public final void a(t paramAnonymoust)
      {
        showFeedbackDialog();
      }
    });
    mainViewModel.marketEvent().a(localObject1, (r)new r<t>()
    {
      @Override
      public final void a(t paramAnonymoust)
      {
        openMarketPage();
      }
    });
    getViewModelGlobal().upgradeEvent().a(localObject1, (r)new r<t>()
    {
      @Override
      public final void a(t paramAnonymoust)
      {
        openUpgradePage();
      }
    });
    getViewModelGlobal().subscriptionsEvent().a(localObject1, (r)new r<t>()
    {
      @Override
      public final void a(t paramAnonymoust)
      {
        navigateToSubscriptions();
      }
    });
    mainViewModel.locationEvent().a(localObject1, (r)new r<Location>()
    {
      @Override
      public final void a(Location paramAnonymousLocation)
      {
        // Pairs the new location with the current VpnStatus value, which is null if VpnViewModel
        // has not emitted yet.
        mainView.updateLocation(paramAnonymousLocation, (VpnStatus)vpnViewModel.statusLiveData().a());
      }
    });
    getViewModelGlobal().accountInfo().a(localObject1, (r)new r<AccountInfo>()
    {
      @Override
      public final void a(AccountInfo paramAnonymousAccountInfo)
      {
        // A null AccountInfo marks the user logged out and hides the account item; the email is
        // then left as it was.
        mainView.setLoggedOut(paramAnonymousAccountInfo == null);
        if (paramAnonymousAccountInfo != null) {
          mainView.setAccountEmail(paramAnonymousAccountInfo.getUser().getEmail());
        }
        mainView.setAccountVisible(paramAnonymousAccountInfo != null);
      }
    });
    getViewModelGlobal().vpnState().a(localObject1, (r)new r<ConnectionState>()
    {
      @Override
      public final void a(ConnectionState paramAnonymousConnectionState)
      {
        if (paramAnonymousConnectionState != null)
        {
          Log.d(getLogTag(), "newState - " + paramAnonymousConnectionState);
          // vpnState must be assigned first, because refreshStateDependentUi and
          // updateDrawerLockMode read the field, not this argument.
          vpnState = paramAnonymousConnectionState;
          mainView.getVpnStatusView().setState(paramAnonymousConnectionState);
          refreshStateDependentUi();
          updateDrawerLockMode();
        }
      }
    });
    getViewModelGlobal().signUpEvent().a(localObject1, (r)new r<t>()
    {
      @Override
      public final void a(t paramAnonymoust)
      {
        navigateToDestination(com.ralvidor.connect.R.id.authorizationSignUpActivity);
      }
    });
    getViewModelGlobal().updateEvent().a(localObject1, (r)new r<t>()
    {
      @Override
      public final void a(t paramAnonymoust)
      {
        // Play Store installs get the new-version dialog that opens the market page; any other
        // install gets the same dialog opening the APK download page.
        if (isInstalledFromPlayStore())
        {
          showMarketDialog();
          return;
        }
        showUpdateDialog();
      }
    });
    vpnViewModel.statusLiveData().a(localObject1, (r)new r<VpnStatus>()
    {
      @Override
      public final void a(VpnStatus paramAnonymousVpnStatus)
      {
          // Statuses that arrive while offline are dropped, so the button keeps its previous state
          // until a later emission arrives online.
          if ((paramAnonymousVpnStatus != null) && (NetworkChecker.instance.isConnected()))
          {
            mainView.updateLocation((Location)mainViewModel.locationEvent().a(), paramAnonymousVpnStatus);
            MainView localMainView = mainView;
            int buttonState;
            // For example, CONFIGURATION shows the connecting state just like CONNECTING, and
            // UNKNOWN shows disconnected; any enum constant not listed throws k_2.
            switch (paramAnonymousVpnStatus)
            {
              case UNKNOWN:
              case DISCONNECTED:
                buttonState = MainView.ButtonState.disconnected();
                break;
              case CONNECTING:
              case CONFIGURATION:
                buttonState = MainView.ButtonState.connecting();
                break;
              case CONNECTED:
                buttonState = MainView.ButtonState.connected();
                break;
              case DISCONNECTING:
                buttonState = MainView.ButtonState.disconnecting();
                break;
              default:
                throw new k_2();
            }
            localMainView.setConnectButtonState(buttonState);
          }
        }
    });
    subscriptionsViewModel.updateEvent().a(localObject1, (r)new r<Void>()
    {
      @Override
      public final void a(Void paramAnonymousVoid)
      {
        // Re-runs the enable rule, since canPurchase() may have changed.
        updateSubscriptionButton();
      }
    });
    subscriptionsViewModel.closeEvent().a(localObject1, (r)new r<Void>()
    {
      @Override
      public final void a(Void paramAnonymousVoid)
      {
        // Closing the subscriptions flow refreshes the shared view model that feeds vpnState() and
        // accountInfo().
        getViewModelGlobal().refresh();
      }
    });
  }
  
  private final boolean checkStateForConnect()
  {
    // Used by the locations button and startUnableToConnectActivity. Idle passes silently; Active,
    // Ready and Paused pass after an analytics event; Blocked and Error fail silently;
    // DefaultSettings fails after the sign-up dialog; Service fails after the subscription dialog;
    // any other subtype throws k_2.
    Log.d("test_error", "checkValidStateAndProcessIt");
    Object localObject = vpnState;
    if ((localObject instanceof IdleState)) {
      return true;
    }
    if ((localObject instanceof ActiveState))
    {
      getAnalytics().trackActiveState();
      return true;
    }
    if ((localObject instanceof BlockedState)) {
      return false;
    }
    if ((localObject instanceof ReadyState))
    {
      getAnalytics().trackReadyState();
      return true;
    }
    if ((localObject instanceof DefaultSettingsState))
    {
        showSignUpDialog();
        return false;
    }
    if ((localObject instanceof PausedState))
    {
      getAnalytics().trackPausedState();
      return true;
    }
    if ((localObject instanceof ErrorState)) {
      return false;
    }
    if ((localObject instanceof ServiceState))
    {
        showSubscriptionsDialog();
        return false;
    }
    throw new k_2();
  }
  
  private final boolean checkStateForVpnConnecting()
  {
    // Stricter than checkStateForConnect: only Idle and Active allow connecting. Ready fails with
    // the subscription dialog and Paused with the upgrade dialog, so in PausedState the connect
    // button is blocked while the locations button still works.
    Log.d("test_error", "checkValidStateForVpnConnecting");
    Object localObject = vpnState;
    if ((localObject instanceof IdleState)) {
      return true;
    }
    if ((localObject instanceof ActiveState))
    {
      getAnalytics().trackActiveState();
      return true;
    }
    if ((localObject instanceof BlockedState)) {
      return false;
    }
    if ((localObject instanceof ReadyState))
    {
      getAnalytics().trackReadyState();
      showSubscriptionsDialog();
      return false;
    }
    if ((localObject instanceof DefaultSettingsState))
    {
        showSignUpDialog();
        return false;
    }
    if ((localObject instanceof PausedState))
    {
      getAnalytics().trackPausedState();
      showUpgradeDialog();
      return false;
    }
    if ((localObject instanceof ErrorState)) {
      return false;
    }
    if ((localObject instanceof ServiceState))
    {
      showSubscriptionsDialog();
      return false;
    }
    throw new k_2();
  }
  
  private final boolean checkStateForMenuShowing()
  {
    // Returns false only for DefaultSettingsState, after showing the sign-up dialog; Blocked,
    // Error and Service pass silently, Active, Ready and Paused pass after analytics, and unknown
    // subtypes throw k_2.
    Log.d("test_error", "checkValidStateForMenuShowing");
    Object localObject = vpnState;
    if ((localObject instanceof IdleState)) {
      return true;
    }
    if ((localObject instanceof ActiveState))
    {
      getAnalytics().trackActiveState();
    }
    else if (!(localObject instanceof BlockedState))
    {
      if ((localObject instanceof ReadyState))
      {
        getAnalytics().trackReadyState();
      }
      else if ((localObject instanceof DefaultSettingsState))
      {
          showSignUpDialog();
          return false;
      }
      else if ((localObject instanceof PausedState))
      {
        getAnalytics().trackPausedState();
      }
      else if ((!(localObject instanceof ErrorState)) && (!(localObject instanceof ServiceState)))
      {
        throw new k_2();
      }
    }
    return true;
  }
  
  private final boolean checkStateForDrawerOpen()
  {
    // Same branches as checkStateForMenuShowing except that DefaultSettingsState also passes with
    // no dialog, so this method never returns false.
    Log.d("test_error", "checkValidStateForMenuShowing");
    Object localObject = vpnState;
    if ((localObject instanceof IdleState)) {
      return true;
    }
    if ((localObject instanceof ActiveState))
    {
      getAnalytics().trackActiveState();
    }
    else if (!(localObject instanceof BlockedState))
    {
      if ((localObject instanceof ReadyState))
      {
        getAnalytics().trackReadyState();
      }
      else if (!(localObject instanceof DefaultSettingsState))
      {
        if ((localObject instanceof PausedState))
        {
          getAnalytics().trackPausedState();
        }
        else if ((!(localObject instanceof ErrorState)) && (!(localObject instanceof ServiceState)))
        {
          throw new k_2();
        }
      }
    }
    return true;
  }
  
  private final void showSignUpDialog()
  {
    // The button calls a() on the dialog and then opens sign-up; onSignUpDialogShown is reported
    // as soon as the dialog is requested, before any click.
    showCreateAccountDialog((BaseAppDialog.ButtonClickListener)new BaseAppDialog.ButtonClickListener()
    {
      @Override
      public void onButtonClick(DialogFragment dialog)
      {
        dialog.a();
        navigateToDestination(com.ralvidor.connect.R.id.action_mainFragment_to_authorizationSignUpActivity);
      }
    });
    MainViewModel localMainViewModel = mainViewModel;
    localMainViewModel.onSignUpDialogShown();
  }
  
  private final void updateDrawerLockMode()
  {
    androidx.e.a.a_2 localDrawerLayout;
    int i;
    // Mode 1 in DefaultSettingsState and 0 otherwise; it runs on every vpnState emission, so the
    // mode follows each state change.
    if ((vpnState instanceof DefaultSettingsState))
    {
      localDrawerLayout = mainView.getDrawerLayout();
      i = 1;
    }
    else
    {
      localDrawerLayout = mainView.getDrawerLayout();
      i = 0;
    }
    localDrawerLayout.setDrawerLockMode(i);
  }
  
  private final void refreshStateDependentUi()
  {
    // Runs on every vpnState emission, so an ErrorState shows the subscription-required dialog
    // each time one arrives; Idle, Blocked, DefaultSettings and Service only refresh the button.
    updateSubscriptionButton();
    ConnectionState localConnectionState = vpnState;
    if ((localConnectionState instanceof ReadyState))
    {
      getAnalytics().trackReadyState();
    }
    else if ((localConnectionState instanceof PausedState))
    {
      getAnalytics().trackPausedState();
    }
    else if ((localConnectionState instanceof ActiveState))
    {
      getAnalytics().trackActiveState();
    }
    else if ((localConnectionState instanceof ErrorState))
    {
      showSubscriptionsDialog();
    }
  }
  
  private final void updateSubscriptionButton()
  {
    MainView localMainView = mainView;
    ConnectionState localConnectionState = vpnState;
    boolean enabled;
    // Enabled only in DefaultSettings, Error, Ready or Service, and then only if canPurchase()
    // agrees; in ActiveState, for example, it is disabled without asking.
    if (((!(localConnectionState instanceof DefaultSettingsState)) && (!(localConnectionState instanceof ErrorState)) && (!(localConnectionState instanceof ReadyState)) && (!(localConnectionState instanceof ServiceState)))) {
      enabled = false;
    } else {
      enabled = subscriptionsViewModel.canPurchase();
    }
    localMainView.setSubscriptionEnabled(enabled);
  }
  
  private final boolean isInstalledFromPlayStore()
  {
    // Any Throwable from the installer lookup, or any installer other than com.android.vending
    // (null included), gives false.
    androidx.fragment.app.d_2 localObject = w();
    try
    {
      String installer = localObject.getPackageManager().getInstallerPackageName(localObject.getPackageName());
      if ("com.android.vending".equals(installer)) {
        return true;
      }
    }catch (Throwable localThrowable) {
    }
    return false;
  }
  
  private final void showFeedbackDialog()
  {
    Context localObject = t();
    // Without a Context nothing is shown. The first listener sends the feedback email and then
    // calls a() on the dialog, the second is DismissDialogCallback; the dialog is shown under the
    // tag Feedback.
    if (localObject == null) {
      return;
    }
    DialogFactory dialogFactory = getDialogFactory();
    dialogFactory.createFeedbackDialog(localObject, (BaseAppDialog.ButtonClickListener)new BaseAppDialog.ButtonClickListener()
    {
      @Override
      public void onButtonClick(DialogFragment dialog)
      {
        sendFeedbackEmail();
        dialog.a();
      }
    }, (BaseAppDialog.ButtonClickListener)new DismissDialogCallback()).a(B(), "Feedback");
  }
  
  private final void showUpgradeDialog()
  {
    // Reached from checkStateForVpnConnecting in PausedState; the button leads to openUpgradePage,
    // which still checks the network itself.
    showUpgradeRequiredDialog((BaseAppDialog.ButtonClickListener)new BaseAppDialog.ButtonClickListener()
    {
      @Override
      public void onButtonClick(DialogFragment dialog)
      {
        dialog.a();
        openUpgradePage();
      }
    });
  }
  
  private final void showRateUsDialog()
  {
    // Forwards a dismissal, or the float rating, to mainViewModel; the dialog is shown under the
    // tag RateUs.
    getDialogFactory().createRateUsDialog((RateUsDialog.RateListener)new RateUsDialog.RateListener()
    {
      @Override
      public void onRateDismissed(RateUsDialog dialog)
      {
        mainViewModel.onRateDismissed();
      }
      
      @Override
      public void onRated(RateUsDialog dialog, float rate)
      {
        mainViewModel.onRated(rate);
      }
    }).a(A(), "RateUs");
  }
  
  private final void showMarketDialog()
  {
    // Used for Play Store installs; the button leads to the market page.
    showNewVersionDialog((BaseAppDialog.ButtonClickListener)new BaseAppDialog.ButtonClickListener()
    {
      @Override
      public void onButtonClick(DialogFragment dialog)
      {
        dialog.a();
        openMarketPage();
      }
    });
  }
  
  private final void showUpdateDialog()
  {
    // Used for other installs; the button leads to the APK download page.
    showNewVersionDialog((BaseAppDialog.ButtonClickListener)new BaseAppDialog.ButtonClickListener()
    {
      @Override
      public void onButtonClick(DialogFragment dialog)
      {
        dialog.a();
        openApkDownloadPage();
      }
    });
  }
  
  private final void showSubscriptionsDialog()
  {
    // Reached from ErrorState in refreshStateDependentUi and from the Ready and Service branches
    // of the check methods.
    showSubscriptionRequiredDialog((BaseAppDialog.ButtonClickListener)new BaseAppDialog.ButtonClickListener()
    {
      @Override
      public void onButtonClick(DialogFragment dialog)
      {
        dialog.a();
        navigateToSubscriptions();
      }
    });
  }
  
  private final void openMarketPage()
  {
    Context localObject = t();
    if (localObject == null) {
      return;
    }
    String packageName = localObject.getPackageName();
    // A null package name becomes an empty string so the URI can still be built.
    if (packageName == null) {
      packageName = "";
    }
    try
    {
      a(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
    }
    catch (Exception realException)
    {
      // No market app available, fall back to the web store page
      Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
      a(localIntent);
    }
  }
  
  private final void openApkDownloadPage()
  {
    // Only a null t() stops the download page from opening; there is no network check here.
    if (t() != null) {
      a(new Intent("android.intent.action.VIEW", Uri.parse("https://download.vpnapp.example/android/com.ralvidor.connect.apk")));
    }
  }
  
  private final void sendFeedbackEmail()
  {
    Intent localIntent = buildFeedbackIntent();
    String str1 = a(com.ralvidor.connect.R.string.feedback_choose_email_client);
    String str2 = a(com.ralvidor.connect.R.string.not_available_email_client);
    // Passes the chooser title and the no-email-client text from resources to startChooserIntent
    // with the built intent.
    startChooserIntent(localIntent, str1, str2);
  }
  
  private final boolean isVpnPermissionGranted()
  {
      // VpnService.prepare returns null once the app already holds VPN consent, so null means no
      // consent screen is needed.
      return null == VpnService.prepare(t());
  }
  
  private final boolean hasStoragePermission()
  {
    Context localContext = t();
    boolean bool;
    // Without a Context the permission counts as missing.
    if (localContext != null) {
      bool = pub.devrel.easypermissions.c_2.a(localContext, "android.permission.READ_EXTERNAL_STORAGE");
    } else {
      bool = false;
    }
    return bool;
  }
  
  private final void requestVpnPermission()
  {
    // prepare is called again rather than reusing the earlier result; if it now returns null,
    // nothing is started and onVpnPermissionRequested is not reported. Code 1024 is matched in
    // a(int, int, Intent).
    Intent localIntent = VpnService.prepare(t());
    if (localIntent != null)
    {
      a(localIntent, 1024);
      MainViewModel localMainViewModel = mainViewModel;
      localMainViewModel.onVpnPermissionRequested();
    }
  }
  
  private final void requestStoragePermission()
  {
    // Code 1025 must match the annotation on startUnableToConnectActivity.
    pub.devrel.easypermissions.c_2.a((androidx.fragment.app.c_2)this, a(com.ralvidor.connect.R.string.need_permission), 1025, new String[] { "android.permission.READ_EXTERNAL_STORAGE" });
  }
  
  private final Intent buildFeedbackIntent()
  {
    String str1 = a(com.ralvidor.connect.R.string.support_email);
    // The app name is formatted into the subject template; the body comes from
    // buildDeviceInfoText.
    String str2 = a(com.ralvidor.connect.R.string.email_subject_feedback, new Object[] { a(com.ralvidor.connect.R.string.app_name) });
    String str3 = buildDeviceInfoText();
    return emailIntentBuilder.buildIntent(str1, str2, str3);
  }
  
  private final String buildDeviceInfoText()
  {
    // Four format arguments in this order: OS label, device model, Android release and account id.
    // With no account, Integer 0 is used instead of a Long id.
    Object[] arrayOfObject = new Object[4];
    arrayOfObject[0] = a(com.ralvidor.connect.R.string.os);
    arrayOfObject[1] = DeviceInfo.instance.getModel();
    arrayOfObject[2] = Build.VERSION.RELEASE;
    AccountInfo localAccountInfo = (AccountInfo)getViewModelGlobal().accountInfo().a();
    Object localObject;
    if (localAccountInfo != null) {
      localObject = Long.valueOf(localAccountInfo.getId());
    } else {
      localObject = Integer.valueOf(0);
    }
    arrayOfObject[3] = localObject;
    String str = a(com.ralvidor.connect.R.string.unable_to_connect_mail_text, arrayOfObject);
    return str;
  }
  
  // Invoked again by EasyPermissions once the storage permission (request 1025) is granted
  @pub.devrel.easypermissions.a_2(a = 1025)
  private final void startUnableToConnectActivity()
  {
    // Order: storage permission first, then checkStateForConnect (which may show a dialog), then
    // the network, so the state dialogs appear only once the permission is held.
    if (!hasStoragePermission())
    {
      requestStoragePermission();
      return;
    }
    if (!checkStateForConnect()) {
      return;
    }
    if (!NetworkChecker.instance.isConnected())
    {
      showNoConnectionDialog((BaseAppDialog.ButtonClickListener)null);
      return;
    }
    navigateToDestination(com.ralvidor.connect.R.id.action_mainFragment_to_unableToConnectActivity);
  }
  
  @Override
  public void N()
  {
    super.N();
    if (mainView.getDrawerLayout().g(8388611)) {
      mainView.getDrawerLayout().b(8388611, false);
    }
  }
  
  @Override
  public View a(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView;
    // Returns null when there is no Context. Otherwise MainView's UI must be set before
    // setupClickListeners, which reads MainView's views, and its root is returned.
    if (t() != null)
    {
      MainView localMainView = mainView;
      e_2.a_2 localCompanion = e_2.a;
      Context localContext = t();
      Context localOwner = t();
      localMainView.setUi(e_2.a_2.a(localCompanion, localContext, localOwner, false, 4, null));
      setupClickListeners();
      localView = mainView.getRootView();
    }
    else
    {
      localView = null;
    }
    return localView;
  }
  
  @Override
  public void clearViewCache()
  {
    HashMap localHashMap = findViewCache;
    // Does nothing if findCachedView has never run.
    if (localHashMap != null) {
      localHashMap.clear();
    }
  }
  
  @Override
  public void a(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // 1024 is the VPN permission request
    if (paramInt1 == 1024) {
        // Other request codes are ignored.
        MainViewModel localMainViewModel;
        String str;
        // -1 is Activity.RESULT_OK
        if(-1== paramInt2) {
            // On consent, onActivated and tryConnect run, but tryConnect's result is not checked
            // and the button is not set to connecting here; the button then follows
            // statusLiveData.
            localMainViewModel = mainViewModel;
            localMainViewModel.onActivated();
            VpnViewModel localVpnViewModel = vpnViewModel;
            localVpnViewModel.tryConnect();
            localMainViewModel = mainViewModel;
            str = "granted";
        }
        else {
            localMainViewModel = mainViewModel;
            str = "not_granted";
        }
        // Every result for code 1024 is tracked, as granted for -1 and not_granted for any other
        // result code.
        localMainViewModel.trackPermissionResult(str);
    }
  }
  
  @Override
  public void a(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt)
  {
    super.a(paramInt, paramArrayOfString, paramArrayOfInt);
    // The same code, permissions and results, plus this fragment, go on to the permission
    // library's c_2.a after super.
    pub.devrel.easypermissions.c_2.a(paramInt, paramArrayOfString, paramArrayOfInt, this);
  }
  
  @Override
  protected boolean handleErrors(List<ErrorModel> paramList)
  {
    // For each noConnection error, the button resets to disconnected only when the status is
    // neither DISCONNECTED nor CONNECTED, e.g. CONNECTING or a null status. Other codes change
    // nothing here; the whole list then goes to super, whose result is returned.
    for (ErrorModel localErrorModel : paramList)
    {
      if (localErrorModel.getCode() == ErrorCodes.ConnectionErrorCodes.noConnection())
      {
        VpnStatus localVpnStatus = (VpnStatus)vpnViewModel.statusLiveData().a();
        if (localVpnStatus != VpnStatus.DISCONNECTED)
        {
          localVpnStatus = (VpnStatus)vpnViewModel.statusLiveData().a();
          if (localVpnStatus != VpnStatus.CONNECTED)
          {
            mainView.setConnectButtonState(MainView.ButtonState.disconnected());
          }
        }
      }
    }
    return super.handleErrors(paramList);
  }
  
  @Override
  public void d(Bundle paramBundle)
  {
    // The three view models must be assigned before observeViewModels, whose observers dereference
    // them, and loadState runs last, once every observer is registered.
    super.d(paramBundle);
    androidx.fragment.app.c_2 localFragment = (androidx.fragment.app.c_2)this;
      androidx.lifecycle.x localMainModel = z.a(localFragment).a(MainViewModel.class);
      mainViewModel = ((MainViewModel)localMainModel);
      androidx.lifecycle.x localVpnModel = z.a(localFragment).a(VpnViewModel.class);
      vpnViewModel = ((VpnViewModel)localVpnModel);
      androidx.lifecycle.x localSubscriptionsModel = z.a(localFragment).a(SubscriptionsViewModel.class);
      subscriptionsViewModel = ((SubscriptionsViewModel)localSubscriptionsModel);
      observeViewModels();
      MainViewModel localMainViewModel = mainViewModel;
      localMainViewModel.loadState();
  }
  
  @Override
  public View findCachedView(int paramInt)
  {
    // A miss is looked up under L()'s view and stored, null results included; if L() is null,
    // nothing is cached and null is returned. A second call for the same id gets the stored view
    // without a new search.
    if (findViewCache == null) {
      findViewCache = new HashMap();
    }
    View localView2 = (View)findViewCache.get(Integer.valueOf(paramInt));
    View localView1 = localView2;
    if (localView2 == null)
    {
      localView2 = L();
      if (localView2 == null) {
        return null;
      }
      localView1 = localView2.findViewById(paramInt);
      findViewCache.put(Integer.valueOf(paramInt), localView1);
    }
    return localView1;
  }
  
  @Override
  public void k()
  {
    // Each run refreshes the subscription and shared view models, reports onActivated, then
    // recomputes status visibility and the subscription button from the current vpnState.
    super.k();
    SubscriptionsViewModel localSubscriptionsViewModel = subscriptionsViewModel;
    localSubscriptionsViewModel.refresh();
    MainViewModel localMainViewModel = mainViewModel;
    localMainViewModel.onActivated();
    getViewModelGlobal().refresh();
    updateStatusVisibility();
    updateSubscriptionButton();
  }
  
  @Override
  public void m()
  {
    super.m();
    // Cached views are dropped after super, so later lookups search L()'s view again instead of
    // returning views from before.
    clearViewCache();
  }




  public static final class Companion
  {
      private Companion() {}

      /**
       * The marker argument is ignored; it only delegates to the private constructor, and the
       * static Companion field passes null.
       */
      public Companion(b.f.b.g marker)
      {
          this();
      }
  }
}
