/*
 * Shows a list of locations in a RecyclerView inside a pager page, building its views through a
 * view holder and caching child views it has looked up. onCreateView asks the holder returned by
 * observeViewModel to create its views from the host activity. It then gives the holder's
 * RecyclerView a LinearLayoutManager and the adapter, and returns the holder's root. Every step
 * goes through observeViewModel, so a subclass that overrides it swaps in its own holder. The
 * id-to-view cache is filled on demand by findCachedView and emptied when the view is destroyed.
 */
package com.alrelin.veepnnew.presentation.locations.locationslist.locations_all;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.alrelin.veepnnew.domain.global.models.Location;
import com.alrelin.veepnnew.presentation.global.base.ViewPagerFragment;
import com.alrelin.veepnnew.presentation.locations.locationslist.LocationsAdapter;

import java.util.HashMap;

import org.jetbrains.anko.AnkoContext;

public class LocationsListFragment extends ViewPagerFragment {

    /**
     * Maps view ids to views; it stays null until the first findCachedView call creates it.
     */
    private HashMap viewCache;
    private final LocationsListViewHolder viewHolder = (LocationsListViewHolder)(new LocationsListViewHolderImpl());
    private final LocationsAdapter adapter = new LocationsAdapter();

    /**
     * Must run after the holder's createView, because it reads the holder's RecyclerView and root;
     * the layout manager takes its context from that root.
     */
    private final void createDismissListener() {
        this.observeViewModel().getRecyclerView().setLayoutManager((RecyclerView.LayoutManager)(new LinearLayoutManager(this.observeViewModel().getRoot().getContext())));
        this.observeViewModel().getRecyclerView().setOverScrollMode(2);
        this.observeViewModel().getRecyclerView().setAdapter((RecyclerView.Adapter)this.adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        final FragmentActivity activity;
        // When the fragment has no activity, createView is skipped, but the recycler setup and the
        // return of the root below still run.
        if ((activity = this.getActivity()) != null) {
            LocationsListViewHolder holder = this.observeViewModel();
            AnkoContext.Companion companion = AnkoContext.Companion;
            Intrinsics.checkExpressionValueIsNotNull(activity, "it");
            holder.createView(companion.create((Context)activity, activity, false));
        }

        this.createDismissListener();
        return this.observeViewModel().getRoot();
    }

    @Override
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * Every other method reaches the holder through here, so overriding this changes which views
     * onCreateView builds and configures.
     */
    public LocationsListViewHolder observeViewModel() {
        return this.viewHolder;
    }

    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view;
        // A missing entry, or a stored null, leads to a fresh lookup under the fragment's root
        // view; with no root yet, null is returned and nothing is cached.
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
        // Emptied once the old view hierarchy is gone, so views from that hierarchy are not handed
        // back for the next one.
        this.clearViewCache();
    }

    /**
     * Callbacks for a location being picked or its favorite state changing.
     */
    public interface LocationListener {
        void onLocationFavoriteChanged(Location location);

        void onLocationSelected(Location location);
    }
}
