/*
 * Shows the about screen through an AboutViewHolder and routes its buttons: back navigates away,
 * while the terms and privacy buttons open the matching page in WebViewActivity when NetworkUtils
 * reports a connection and otherwise show the no-connection dialog with no listener. onCreateView
 * binds the holder before wiring the listeners, and onDestroyView empties the per-id view cache
 * filled by _$_findCachedViewById.
 */
package com.alrelin.veepnnew.presentation.about;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrelin.veepnnew.presentation.global.base.BaseFragment;
import com.alrelin.veepnnew.presentation.global.custom_view.dialogs.BaseAppDialog;
import com.alrelin.veepnnew.presentation.web_view.WebViewActivity;
import app.network.NetworkUtils;
import com.ralvidor.connect.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.a.a.e_2;

public final class AboutFragment extends BaseFragment {

   /**
    * Id-to-View cache for lookups inside the fragment's root view; created on first use and
    * emptied whenever the view is destroyed.
    */
   private HashMap _$_findViewCache;
   /**
    * One holder per fragment instance; it is bound again and gets fresh listeners on each
    * onCreateView.
    */
   private final AboutViewHolder aboutViewHolder = new AboutViewHolder();


   // Opens the terms of service page in the web view.
   private final void createDismissListener() {
      Context context = this.getContext();
      // A null context means the fragment is not attached, in which case the click does nothing.
      if(context != null) {
         WebViewActivity.Companion companion = WebViewActivity.companion;
         Intrinsics.checkExpressionValueIsNotNull(context, "it");
         String title = this.getString(R.string.web_view_title_terms_of_service);
         Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.web_v…w_title_terms_of_service)");
         String link = this.getString(R.string.terms_of_service_link);
         Intrinsics.checkExpressionValueIsNotNull(link, "getString(R.string.terms_of_service_link)");
         WebViewActivity.Companion.start$default(companion, context, title, link, false, 8, null);
         // Passing 0 for both animations turns off the activity transition into the web view.
         this.requireActivity().overridePendingTransition(0, 0);
      }

   }

   // Wires up the back button and the document links.
   private final void observeViewModel() {
      this.aboutViewHolder.getToolbar().getBackButton().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            AboutFragment.this.navigateBack();
         }
      }));
      this.aboutViewHolder.getTermsButton().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // The check runs at click time, not when listeners are attached, so it reflects the
            // connection at the moment of the tap.
            if(!NetworkUtils.INSTANCE.isConnected()) {
               AboutFragment.this.showNoConnectionDialog((BaseAppDialog.ButtonClickListener)null);
            } else {
               AboutFragment.this.createDismissListener();
            }
         }
      }));
      this.aboutViewHolder.getPrivacyButton().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            if(!NetworkUtils.INSTANCE.isConnected()) {
               AboutFragment.this.showNoConnectionDialog((BaseAppDialog.ButtonClickListener)null);
            } else {
               AboutFragment.this.startAuthorization();
            }
         }
      }));
   }

   // Opens the privacy policy page in the web view.
   private final void startAuthorization() {
      Context context = this.getContext();
      if(context != null) {
         WebViewActivity.Companion companion = WebViewActivity.companion;
         Intrinsics.checkExpressionValueIsNotNull(context, "it");
         String title = this.getString(R.string.web_view_title_privacy_policy);
         Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.web_view_title_privacy_policy)");
         String link = this.getString(R.string.privacy_policy_link);
         Intrinsics.checkExpressionValueIsNotNull(link, "getString(R.string.privacy_policy_link)");
         WebViewActivity.Companion.start$default(companion, context, title, link, false, 8, null);
         this.requireActivity().overridePendingTransition(0, 0);
      }

   }

   @Override
   public void _$_clearFindViewByIdCache() {
      if(this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }

   }

   @Override
   public View _$_findCachedViewById(int id) {
      if(this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      HashMap cache = this._$_findViewCache;
      View view = (View)cache.get(Integer.valueOf(id));
      // On a miss the search starts from getView(); before the view exists or after it is gone,
      // null is returned and nothing is cached.
      if(view == null) {
         View root = this.getView();
         if(root == null) {
            view = null;
         } else {
            View found = root.findViewById(id);
            HashMap cacheToFill = this._$_findViewCache;
            // The result is stored even when findViewById returns null, which leaves a null entry
            // that the next call treats as a miss.
            cacheToFill.put(Integer.valueOf(id), found);
            view = found;
         }
      }

      return view;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      AboutViewHolder viewHolder = this.aboutViewHolder;
      e_2.a_2 ankoCompanion = e_2.a;
      Context context = this.getContext();
      // getContext() is read twice and each read throws a NullPointerException when it is null, so
      // this view can only be created while attached.
      if(context == null) {
         Intrinsics.throwNpe();
      }

      Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
      context = this.getContext();
      if(context == null) {
         Intrinsics.throwNpe();
      }

      // bind runs first because observeViewModel next reads the toolbar and buttons from this same
      // holder.
      viewHolder.bind(e_2.a_2.a(ankoCompanion, context, context, false, 4, null));
      this.observeViewModel();
      return this.aboutViewHolder.getRoot();
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // The cache is cleared after the superclass teardown so references to the destroyed views
      // are not returned later.
      this._$_clearFindViewByIdCache();
   }
}
