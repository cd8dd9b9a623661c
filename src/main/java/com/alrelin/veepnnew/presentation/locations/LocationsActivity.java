/*
 * Shows the locations screen from activity_locations. On API 21 and later it sets the status bar
 * color from the theme attribute locationStatusBarColor. It keeps the same lazily created
 * id-to-view cache as the other activities.
 */
package com.alrelin.veepnnew.presentation.locations;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import b.f.b.j;

import com.alrelin.veepnnew.presentation.global.base.BaseActivity;
import com.ralvidor.connect.R;

import java.util.HashMap;

import org.a.a.n;

public final class LocationsActivity extends BaseActivity {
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
        setContentView((int) R.layout.activity_locations);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's default
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            j.a(window, "window");
            Context context = this;
            window.setStatusBarColor(androidx.core.a.a_2.c(context, n.a(context, R.attr.locationStatusBarColor).resourceId));
        }
    }
}
