/*
 * Receiver that, for every broadcast it gets, builds a fresh VpnViewModel and calls restart on it;
 * the intent's action and extras are never read.
 */
package com.alrelin.veepnnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrelin.veepnnew.presentation.VpnViewModel;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RestartServiceBroadcastReceiver extends BroadcastReceiver {

  public static final class Companion {

    private Companion() {

    }

    public Companion(DefaultConstructorMarker marker)
    {
        this();
    }
  }

  /**
   * Companion has no members; this single instance comes from the marker-taking constructor, which
   * only delegates to the private one.
   */
  public static final RestartServiceBroadcastReceiver.Companion companion =
      new RestartServiceBroadcastReceiver.Companion(null);

  @Override
  public void onReceive(Context context, Intent intent) {
    VpnViewModel viewModel = new VpnViewModel();
    viewModel.restart();
}
}
