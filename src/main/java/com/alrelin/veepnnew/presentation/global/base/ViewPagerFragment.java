/*
 * Base for pages that report when their view is ready: onViewCreated notifies the optional
 * ViewReadyListener after the base class has handled the view. It also keeps an id-keyed view
 * cache that is emptied when the view is destroyed.
 */
package com.alrelin.veepnnew.presentation.global.base;

import android.os.Bundle;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public abstract class ViewPagerFragment extends BaseFragment {
   /**
    * Optional. A listener set after the view is created is not notified until the next view
    * creation.
    */
   private ViewPagerFragment.ViewReadyListener listener;
   private HashMap viewCache;

   /**
    * Passing null stops further notifications.
    */
   public void setListener(ViewPagerFragment.ViewReadyListener listener) {
      this.listener = listener;
   }

   @Override
   public void clearViewCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      super.onViewCreated(view, savedInstanceState);
      ViewPagerFragment.ViewReadyListener readyListener = this.listener;
      if(readyListener != null) {
         readyListener.onViewReady();
      }

   }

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
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   /**
    * Called on each onViewCreated, once per created view.
    */
   public interface ViewReadyListener {
      void onViewReady();
   }
}
