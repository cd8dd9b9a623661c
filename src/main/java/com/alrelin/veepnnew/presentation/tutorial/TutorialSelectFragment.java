/*
 * Shows one tutorial page from three integer arguments: a title string resource, a message string
 * resource and an icon resource. Companion.newInstance packs them into a Bundle under three static
 * keys, and when the view is created readArguments reads them back with the same keys and pushes
 * them into a TutorialSelectLayout. Looked-up views are cached by id until m() clears the cache.
 */
package com.alrelin.veepnnew.presentation.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.f.b.g;
import b.f.b.j;

import com.alrelin.veepnnew.presentation.global.base.BaseFragment;

import java.util.HashMap;

import org.a.a.e_2;

/**
 * This fragment responsible for displaying one tutorial block inside the {@link TutorialFragment}.
 */

public final class TutorialSelectFragment extends BaseFragment {
    private HashMap viewCache21;
    /**
     * Lives as long as the fragment; createView must run on it before readArguments sets its
     * title, message and icon.
     */
    private final TutorialSelectLayout view;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        j.b(inflater, "inflater");
        Context it = t();
        View view = null;

        if (it != null) {
            TutorialSelectLayout selectLayout = this.view;
            e_2.a_2 factory = e_2.a;
            j.a(it, "it");
            selectLayout.createView(e_2.a_2.a(factory, it, it, false, 4, (Object) null));
            // Runs only after createView, so the layout's views exist when the arguments are
            // applied.
            this.readArguments();
            view = this.view.getRoot();
        }

        return view;
    }

    private final void readArguments() {
        // With no arguments nothing is set and the layout keeps what it shows by default; a
        // missing key makes Bundle.getInt return 0, which is then passed on as the resource value.
        if (q() != null) {
            TutorialSelectLayout selectLayout = view;
            Bundle bundle = q();
            if (bundle == null) {
                j.a();
            }

            selectLayout.setTitle(bundle.getInt(accessTitleKey()));
            selectLayout = view;
            bundle = q();
            if (bundle == null) {
                j.a();
            }

            selectLayout.setMessage(bundle.getInt(accessMessageKey()));
            selectLayout = view;
            bundle = q();
            if (bundle == null) {
                j.a();
            }

            selectLayout.setIcon(bundle.getInt(accessIconKey()));
        }

    }

    @Override
    public View findCachedView(int finder) {
        if (viewCache21 == null) {
            viewCache21 = new HashMap();
        }

        View viewVar = (View)viewCache21.get(finder);
        if (viewVar == null) {
            viewVar = L();
            if (viewVar == null) {
                // A null result from L() returns null without caching, so the lookup is retried
                // next time.
                return null;
            }

            viewVar = viewVar.findViewById(finder);
            viewCache21.put(finder, viewVar);
        }

        return viewVar;
    }

    @Override
    public void m() {
        super.m();
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        // Only clears entries; the map itself is kept for reuse.
        if (viewCache21 != null) {
            viewCache21.clear();
        }

    }

    public TutorialSelectFragment() {
        super();
        this.view = new TutorialSelectLayout();
    }

    /**
     * This nested static class, that provides us method to create tutorial fragment
     */
    public static final class Companion {

        /**
         * This method allows to create new instance of TutorialSelectFragment
         */
        public final TutorialSelectFragment newInstance(int title, int message, int icon) {
            // The three values go in under getTitleKey, getMessageKey and getIconKey, which return
            // the same static strings readArguments reads with, so writer and reader stay in step.
            TutorialSelectFragment fragment = this.createFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(this.getTitleKey(), title);
            bundle.putInt(this.getMessageKey(), message);
            bundle.putInt(this.getIconKey(), icon);
            fragment.g(bundle);
            return fragment;
        }

        private Companion() {
        }

        public final String getTitleKey() { return accessTitleKey(); }

        public final String getMessageKey() { return accessMessageKey(); }

        public final String getIconKey() { return accessIconKey(); }

        public final TutorialSelectFragment createFragment() { return new TutorialSelectFragment(); }

        /**
         * Its argument is ignored; it only delegates to the private constructor, and the static
         * Companion field calls it with null.
         */
        public Companion(g $constructor_marker) {
            this();
        }
    }

    /**
     * This field is initialised before the static block below assigns the keys, which works only
     * because the Companion constructor reads no key.
     */
    public static final TutorialSelectFragment.Companion Companion = new TutorialSelectFragment.Companion((g)null);
    private static String titleKey;
    private static String messageKey;
    private static String iconKey;

    public static final String accessTitleKey() { return titleKey; }

    public static final String accessMessageKey() { return messageKey; }

    public static final String accessIconKey() { return iconKey; }

    static {
        titleKey = "TITLE_KEY";
        messageKey = "MESSAGE_KEY";
        iconKey = "ICON_KEY";
    }
}
