/*
 * Hosts the tutorial screen: onCreate inflates activity_tutorial and, from API 21, colours the
 * status bar from the tutorialStatusBarColor theme attribute, while a map caches views looked up
 * by id.
 */
package com.alrelin.veepnnew.presentation.tutorial;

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

/**
 * This activity responsible for the display tutorial to the user.
 */

public final class TutorialActivity extends BaseActivity {
    private HashMap viewCache;

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A miss stores whatever findViewById returned, even null, and a stored null makes the
        // next call for that id search again.
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tutorial);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            j.a(window, "window");
            window.setStatusBarColor(androidx.core.a.a_2.c((Context) this, n.a(this, R.attr.tutorialStatusBarColor).resourceId));
        }
    }
}
