/*
 * Hosts the main screen: onCreate sets the activity_main layout, fetches the root_view frame
 * through the id cache and sets system UI visibility flags on it. findCachedViewById looks each id
 * up on the activity and keeps the result in a map created on first use.
 */
package com.alrelin.veepnnew.presentation.main;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

import com.alrelin.veepnnew.presentation.global.base.BaseActivity;
import com.ralvidor.connect.R;

import java.util.HashMap;

public final class MainActivity extends BaseActivity {

    private HashMap viewCache;

    @Override
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view;
        // The lookup runs on the activity itself, so no root check is needed; a null result is
        // still stored, and because get returns null for it, the next call looks it up again.
        if ((View)(view = (View)this.viewCache.get(id)) == null) {
            View found = this.findViewById(id);
            this.viewCache.put(id, found);
            view = found;
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        // Must follow setContentView, otherwise the lookup finds no view and the not-null check
        // below throws.
        FrameLayout rootView = (FrameLayout)this.findCachedViewById(com.alrelin.veepnnew.R.id.root_view);
        Intrinsics.checkExpressionValueIsNotNull(rootView, "root_view");
        rootView.setSystemUiVisibility(1280);
    }
}
