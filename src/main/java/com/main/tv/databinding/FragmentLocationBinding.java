/*
 * Gives typed access to an inflated screen pairing a tab layout with a view pager: bind wraps the
 * root, the constructor finds both once by id, and getRoot returns that root.
 */
package com.main.tv.databinding;

import android.view.View;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/fragment_location_tv.xml, as a view binding gives them. */
public final class FragmentLocationBinding implements ViewBinding {
    private final View rootView;
    public final TabLayout locationTabLayout;
    public final ViewPager pager;

    private FragmentLocationBinding(View rootView) {
        this.rootView = rootView;
        locationTabLayout = rootView.findViewById(R.id.locationTabLayout);
        // No link between the tabs and the pager is made here; the two are only looked up.
        pager = rootView.findViewById(R.id.pager);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentLocationBinding bind(View rootView) {
        return new FragmentLocationBinding(rootView);
    }
}
