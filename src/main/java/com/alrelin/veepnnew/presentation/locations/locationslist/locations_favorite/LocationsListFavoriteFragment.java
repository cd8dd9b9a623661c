/*
 * Reuses the location list fragment with a favorites view holder. Because observeViewModel is
 * overridden, the parent's onCreateView builds and configures this holder instead of the default
 * one. After the view exists, a click listener, if one is set, is attached to the holder's action
 * view. The fragment keeps its own id-to-view cache, which findCachedView fills on demand and
 * onDestroyView empties.
 */
package com.alrelin.veepnnew.presentation.locations.locationslist.locations_favorite;

import android.os.Bundle;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.alrelin.veepnnew.presentation.locations.locationslist.locations_all.LocationsListFragment;
import com.alrelin.veepnnew.presentation.locations.locationslist.locations_all.LocationsListViewHolder;

import java.util.HashMap;

public final class LocationsListFavoriteFragment extends LocationsListFragment {

    private HashMap viewCache;
    private FavoriteLocationsViewHolder favoriteHolder = new FavoriteLocationsViewHolder();
    private View.OnClickListener clickListener;

    @Override
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Skipped when no listener is set; the action view is available here because onCreateView
        // has already built the holder.
        if (this.clickListener != null) {
            getFavoriteHolder().getActionView().setOnClickListener(this.clickListener);
        }

    }

    @Override
    public LocationsListViewHolder observeViewModel() {
        // The parent's onCreateView and createDismissListener call this, so they work on the
        // favorites holder.
        return (LocationsListViewHolder)this.getFavoriteHolder();
    }

    public FavoriteLocationsViewHolder getFavoriteHolder() {
        return this.favoriteHolder;
    }

    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view;
        // A null entry, absent or stored, triggers findViewById under the root; with no root, null
        // is returned and nothing is cached.
        if ((View)(view = (View)this.viewCache.get(id)) == null) {
            View root;
            if ((root = this.getView()) == null) {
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
}
