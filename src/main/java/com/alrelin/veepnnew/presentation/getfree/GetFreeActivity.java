/*
 * Shows the get-free screen by setting its layout when created; the only other code is a cached
 * view lookup.
 */
package com.alrelin.veepnnew.presentation.getfree;

import android.os.Bundle;
import android.view.View;

import com.alrelin.veepnnew.presentation.global.base.BaseActivity;
import com.ralvidor.connect.R;

import java.util.HashMap;

public final class GetFreeActivity extends BaseActivity {
   /**
    * Lookup cache keyed by view id; this class never clears it.
    */
   private HashMap viewCache;

   /**
    * Searches the activity's content, so it finds views only after onCreate has set the layout; a
    * miss caches null and is searched again.
    */
   @Override
   public View findViewCached(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if(view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_get_free);
   }
}
