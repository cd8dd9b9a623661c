/*
 * Drives the account screen: d fetches an AccountViewModel and a VpnViewModel scoped to this
 * fragment, registers observers for account data and login/logout events, then asks for the
 * account to load. onCreateView binds an AccountViewHolder and attaches click handlers; the
 * connect and sign-up buttons first adjust the VPN from its current status, then either start a
 * session and reset authorization or navigate to sign-up. A per-id view cache is cleared in
 * onDestroyView.
 */
package com.alrelin.veepnnew.presentation.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.alrelin.veepnnew.domain.global.models.AccountInfo;
import com.alrelin.veepnnew.domain.global.models.VpnStatus;
import com.alrelin.veepnnew.presentation.VpnViewModel;
import com.alrelin.veepnnew.presentation.global.base.BaseFragment;
import com.alrelin.veepnnew.presentation.global.base.livedata.LiveEvent;
import com.ralvidor.connect.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.a.a.e_2;

public final class AccountFragment extends BaseFragment {

  private final AccountViewHolder accountViewHolder = new AccountViewHolder();
  /**
   * Both view models are set in d; before that, reading them through the checks below throws with
   * the names viewModelVpn and viewModelAccount.
   */
  private VpnViewModel vpnViewModel;
  private AccountViewModel accountViewModel;

  /**
   * Static accessors the click listeners use to read the view models; each throws
   * UninitializedPropertyAccessException while the field is still null.
   */
  public static final VpnViewModel access$getVpnViewModel$p(AccountFragment fragment)
  {
    VpnViewModel viewModel = fragment.vpnViewModel;
    if (viewModel == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("viewModelVpn");
    }
    return viewModel;
  }

  public static final AccountViewModel access$getAccountViewModel$p(AccountFragment fragment)
  {
    AccountViewModel viewModel = fragment.accountViewModel;
    if (viewModel == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("viewModelAccount");
    }
    return viewModel;
  }

  /**
   * Copies email and plan name onto the holder, then picks one of two display paths from the
   * subscription status.
   */
  private final void bindAccount(AccountInfo accountInfo)
  {
    AccountViewHolder holder = this.accountViewHolder;
    String text = accountInfo.getEmail();
    holder.setEmail(text);
    holder = this.accountViewHolder;
    text = accountInfo.getSubscription().getPlanName();
    holder.setPlanName(text);
    // A status of 0 passes getExpiryDate() to the holder; any other value, such as 1 or -1, calls
    // showActive and sets no date.
    if (0 == accountInfo.getSubscription().getStatus())
    {
      AccountViewHolder expiryHolder = this.accountViewHolder;
      expiryHolder.setExpiry(accountInfo.getSubscription().getExpiryDate());
    }
    else {
      this.accountViewHolder.showActive();
    }
  }

  // Observes the account data and the login/logout events.
  private final void createDismissListener()
  {
    AccountViewModel infoViewModel = this.accountViewModel;
    if (infoViewModel == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("viewModelAccount");
    }
    infoViewModel.getAccountInfo().observe(getViewLifecycleOwner(), new Observer<AccountInfo>() {
      @Override
      public final void onChanged(AccountInfo accountInfo)
      {
        // Null emissions are ignored, so the last bound account stays on screen.
        if (accountInfo != null)
        {
          bindAccount(accountInfo);
        }
      }
    });
    AccountViewModel logoutViewModel = this.accountViewModel;
    if (logoutViewModel == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("viewModelAccount");
    }
    // Each logout event switches the holder to its logged-out state; the Void payload carries no
    // data.
    logoutViewModel.getLogoutEvent().observe(getViewLifecycleOwner(), new Observer<Void>() {
      @Override
      public final void onChanged(Void value) {
        AccountFragment.this.accountViewHolder.showLoggedOut();
      }
    });
    AccountViewModel loginViewModel = this.accountViewModel;
    if (loginViewModel == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("viewModelAccount");
    }
    LiveEvent<Void> loginEvent = loginViewModel.getLoginEvent();
    LifecycleOwner lifeCycleOwner = this.getViewLifecycleOwner();
    Intrinsics.checkExpressionValueIsNotNull(lifeCycleOwner, "viewLifecycleOwner");

    loginEvent.observe(lifeCycleOwner, new Observer<Void>() {
      @Override
      public final void onChanged(Void value) {
        AccountFragment.this.accountViewHolder.showLoggedIn();
      }
    });
  }

  private final void observeViewModel() {
    this.accountViewHolder.getToolbar().getBackButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        AccountFragment.this.navigateBack();
      }
    });
    this.accountViewHolder.getConnectButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // Taps are ignored unless isActive() returns true; then the click is handled before the
        // VPN status is read.
        if ( !isActive()) {
          return;
        }
        AccountFragment.this.handleViewClick();
        // The current VPN status is read once from the view model's live value; a null value skips
        // the switch.
        VpnStatus vpnStatus = (VpnStatus) AccountFragment.access$getVpnViewModel$p(AccountFragment.this).getVpnStatus().getValue();
        if (vpnStatus != null)
        {
          switch (vpnStatus)
          {
            // While the status is CONNECTING or CONFIGURATION the tap calls connect(), while
            // CONNECTED it calls disconnect(); other statuses leave the VPN as is.
            case CONNECTING:
            case CONFIGURATION:
              AccountFragment.access$getVpnViewModel$p(AccountFragment.this).connect();
              break;
            case CONNECTED:
              AccountFragment.access$getVpnViewModel$p(AccountFragment.this).disconnect();
              break;
            default:
              break;
          }
        }
        // Session start and authorization reset run for every active tap, whatever the VPN status
        // was.
        AccountFragment.access$getAccountViewModel$p(AccountFragment.this).startSession();
        AccountFragment.this.resetAuthorization();
      }
    });
    this.accountViewHolder.getSignUpButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        if (!isActive()) {
          return;
        }
        AccountFragment.this.handleViewClick();
        // Same status handling as the connect button; afterwards the tap navigates to the sign-up
        // activity through the navigation action id.
        VpnStatus vpnStatus = (VpnStatus) AccountFragment.access$getVpnViewModel$p(AccountFragment.this).getVpnStatus().getValue();
        if (vpnStatus != null)
        {
          switch (vpnStatus)
          {
            case CONNECTING:
            case CONFIGURATION:
              AccountFragment.access$getVpnViewModel$p(AccountFragment.this).connect();
              break;
            case CONNECTED:
              AccountFragment.access$getVpnViewModel$p(AccountFragment.this).disconnect();
              break;
            default:
              break;
          }
        }
        AccountFragment.this.navigateToDestination(R.id.action_accountFragment_to_authorizationSignUpActivity);
      }
    });
  }

  @Override
  public void _$_clearFindViewByIdCache()
  {
    if (this.viewCache3 != null) {
      this.viewCache3.clear();
    }
  }

  /**
   * Id-to-View map used by _$_findCachedViewById; it is created lazily and holds only views that
   * were actually found.
   */
  private HashMap viewCache3;

  @Override
  public View _$_findCachedViewById(int id)
  {
    if (this.viewCache3 == null) {
      this.viewCache3 = new HashMap();
    }
    View view;
    if (null == (view = (View)this.viewCache3.get(Integer.valueOf(id))))
    {
      view = getView();
      if (view == null)
      {
        view = null;
      }
      else {
        View found;
        // A missing id is not put in the map, so an id absent from the layout costs a findViewById
        // on every call.
        if (null == (found = view.findViewById(id)))
        {
          view = null;
        }
        else
        {
          this.viewCache3.put(Integer.valueOf(id), found);
          view = found;
        }
      }
    }
    return view;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Intrinsics.checkParameterIsNotNull(inflater, "inflater");
    AccountViewHolder viewHolder = this.accountViewHolder;
    e_2.a_2 ankoCompanion = e_2.a;
    // Both getContext() reads throw a NullPointerException on null, so creating the view requires
    // an attached fragment.
    Context context = getContext();
    if (context == null) {
      Intrinsics.throwNpe();
    }
    Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
    context = getContext();
    if (context == null) {
      Intrinsics.throwNpe();
    }
    viewHolder.bind(e_2.a_2.a(ankoCompanion, context, context, false, 4, null));
    // Listeners are attached after bind because observeViewModel takes the toolbar and buttons
    // from the bound holder.
    this.observeViewModel();
    return this.accountViewHolder.getRoot();
  }

  @Override
  public void d(Bundle savedInstanceState)
  {
    super.d(savedInstanceState);
    // Each ViewModelProvider(this) call is scoped to this fragment, so both models live in the
    // fragment's own store.
    ViewModel viewModel = new ViewModelProvider(this).get(AccountViewModel.class);
    Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProvider(this).…untViewModel::class.java)");
    this.accountViewModel = ((AccountViewModel)viewModel);
    viewModel = new ViewModelProvider(this).get(VpnViewModel.class);
    Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProvider(this).…VpnViewModel::class.java)");
    this.vpnViewModel = ((VpnViewModel)viewModel);
    // Observers are registered only after both fields are set, since createDismissListener throws
    // if the account model is still null.
    this.createDismissListener();
    AccountViewModel loadingViewModel = this.accountViewModel;
    if (loadingViewModel == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("viewModelAccount");
    }
    // Loading is requested last, so the observers are in place before the account load begins.
    loadingViewModel.loadAccount();
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Cache cleared after super.onDestroyView so views of the destroyed hierarchy are not handed
    // out later.
    _$_clearFindViewByIdCache();
  }
}
