/*
 * Shows the intro screen from activity_intro and lets its root FrameLayout lay out behind the
 * system bars. It keeps a per-activity cache for view lookups.
 */
package com.alrelin.veepnnew.presentation.intro;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import b.f.b.j;

import com.alrelin.veepnnew.AppIds;
import com.alrelin.veepnnew.presentation.global.base.BaseActivity;
import com.ralvidor.connect.R;

import java.util.HashMap;

public final class IntroActivity extends BaseActivity {
    private HashMap _$_findViewCache;

    @Override
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        view = findViewById(i);
        this._$_findViewCache.put(Integer.valueOf(i), view);
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_intro);
        // The root is fetched through the view cache after setContentView, because the id only
        // resolves once the layout is inflated. Its content then extends under the status bar
        // while the layout stays stable as the bars change.
        FrameLayout frameLayout = (FrameLayout) _$_findCachedViewById(AppIds.IntroIds.root_view);
        j.a(frameLayout, "root_view");
        // 1280 = SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        frameLayout.setSystemUiVisibility(1280);
    }
}
