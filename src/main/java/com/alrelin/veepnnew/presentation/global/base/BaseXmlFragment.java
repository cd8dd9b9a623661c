/*
 * Base for fragments whose view comes from an XML layout. onCreateView inflates the resource id
 * returned by startAuthorization, passes the root and DeviceInfo's info to i.b, and returns it.
 * Once the view exists, onViewCreated calls the observeViewModel hook. onDestroyView empties the
 * id-keyed cache used by findCachedView.
 */
package com.alrelin.veepnnew.presentation.global.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import com.alrelin.veepnnew.util.DeviceInfo;

import java.util.HashMap;

import org.a.a.i;

public abstract class BaseXmlFragment extends BaseFragment {
   private HashMap viewCache;

   /**
    * Subclasses return the layout resource id that onCreateView inflates.
    */
   public abstract int startAuthorization();

   /**
    * Empty hook for subclasses; this class never calls it.
    */
   protected void createDismissListener() {
   }

   protected void observeViewModel() {
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      super.onViewCreated(view, savedInstanceState);
      // Runs after super, so observers that subclasses set up here see a fully created view.
      this.observeViewModel();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      // Inflated without a parent, so no parent layout params are applied to the root.
      View rootView = inflater.inflate(this.startAuthorization(), null, false);
      Intrinsics.checkExpressionValueIsNotNull(rootView, "rootView");
      DeviceInfo deviceInfo = DeviceInfo.instance;
      Context context = rootView.getContext();
      Intrinsics.checkExpressionValueIsNotNull(context, "rootView.context");
      i.b(rootView, deviceInfo.getInfo(context));
      return rootView;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   /**
    * Returns null when no view exists; a miss is cached as null and searched again on the next
    * call.
    */
   @Override
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if(view == null) {
         View root = this.getView();
         if(root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void clearViewCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }
}
