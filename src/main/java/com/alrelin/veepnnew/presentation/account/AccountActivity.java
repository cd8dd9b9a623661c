/*
 * Hosts the account screen: onCreate sets the activity_account layout and, on API 21 or newer,
 * paints the status bar with the color behind the settingsStatusBarColor theme attribute;
 * findViewCached keeps an id-to-View map so repeated lookups skip findViewById.
 */
package com.alrelin.veepnnew.presentation.account;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.alrelin.veepnnew.presentation.global.base.BaseActivity;
import com.ralvidor.connect.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.a.a.n;

public final class AccountActivity extends BaseActivity {

   private HashMap viewIdCache;

   @Override
   public View findViewCached(int id) {
      if(this.viewIdCache == null) {
         this.viewIdCache = new HashMap();
      }

      HashMap cache = this.viewIdCache;
      View view = (View)cache.get(Integer.valueOf(id));
      // Missing ids are put in the map as null, yet null still counts as a miss, so such lookups
      // always reach findViewById again.
      if(view == null) {
         view = this.findViewById(id);
         HashMap cacheToFill = this.viewIdCache;
         cacheToFill.put(Integer.valueOf(id), view);
      }

      return view;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_account);
      // The guard is needed because setStatusBarColor was added in API 21; below that the call is
      // skipped.
      if(Build.VERSION.SDK_INT >= 21) {
         Window window = this.getWindow();
         Intrinsics.checkExpressionValueIsNotNull(window, "window");
         int statusBarColor = ContextCompat.getColor((Context)this, n.a(this, R.attr.settingsStatusBarColor).resourceId);
         window.setStatusBarColor(statusBarColor);
      }

   }
}
