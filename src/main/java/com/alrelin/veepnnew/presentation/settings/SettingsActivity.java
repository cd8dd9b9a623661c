/*
 * Shows the settings layout and, on API 21 and above, paints the status bar with the color that
 * the theme attribute settingsStatusBarColor resolves to. findCachedView memoizes findViewById
 * results by id for the activity's lifetime.
 */
package com.alrelin.veepnnew.presentation.settings;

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

public final class SettingsActivity extends BaseActivity {
	private HashMap cachedViews;

	@Override
	public View findCachedView(int id) {
		// The map is created on first use; a stored null reads back as a miss, so an id with no
		// view is looked up again on every call.
		if (this.cachedViews == null) {
			this.cachedViews = new HashMap();
		}

		View view = (View) this.cachedViews.get(Integer.valueOf(id));
		if (view == null) {
			view = this.findViewById(id);
			this.cachedViews.put(Integer.valueOf(id), view);
		}

		return view;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.activity_settings);
		// Window.setStatusBarColor exists only from API 21, so older devices keep their default
		// status bar.
		if(Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			j.a(window, "window");
			// The status bar color is taken from the current theme
			int colorRes = n.a((Context)this, R.attr.settingsStatusBarColor).resourceId;
			Context context = (Context)this;
			int color = androidx.core.a.a_2.c(context, colorRes);
			window.setStatusBarColor(color);
		}

	}
}
