/*
 * Builds the tutorial as a three-page pager with sign-in and sign-up buttons. The fragment owns
 * one TutorialLayout from construction; after a() creates its views, setupPager fills a
 * TutorialPagerAdapter with three TutorialSelectFragment pages, wires both buttons to navigation
 * actions, attaches the adapter and keeps the page indicator in step with the pager. Views looked
 * up by id are cached in a map that is emptied whenever m() runs.
 */
package com.alrelin.veepnnew.presentation.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.m;

import b.f.b.j;

import com.alrelin.veepnnew.presentation.global.base.BaseFragment;
import com.ralvidor.connect.R;

import java.util.HashMap;

import org.a.a.e_2;
import org.a.a.n;

/**
 * This fragment responsible for displaying the tutorial.
 */

public final class TutorialFragment extends BaseFragment {
    /**
     * Id-to-view cache, created on the first lookup and emptied by clearViewCache.
     */
    private HashMap viewCache20;
    private TutorialPagerAdapter pagerAdapter;
    /**
     * Built once in the constructor and reused; its buttons, pager and indicator exist only after
     * createView has run in a().
     */
    private final TutorialLayout layout;

    /**
     * These static bridges let the anonymous listeners in setupPager reach the private layout and
     * navigation method.
     */
    public static final TutorialLayout getLayout(TutorialFragment $this) { return $this.layout; }

    public static final void navigateTo(TutorialFragment fragment, int button) { fragment.navigateToDestination(button); }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        j.b(inflater, "inflater");
        Context context = t();
        View view = null;

        // When t() yields null, no view is built, setupPager is skipped and null is returned.
        if (context != null) {
            TutorialLayout layout = this.layout;
            e_2.a_2 factory = e_2.a;
            j.a(context, "it");
            layout.createView(e_2.a_2.a( factory, context, context, false, 4, (Object) null));
            // Must follow createView, because setupPager reads the layout's buttons, pager and
            // indicator.
            setupPager();
            view = layout.getRoot();
        }

        return view;
    }

    @Override
    public View findCachedView(int finder) {
        if (viewCache20 == null) {
            viewCache20 = new HashMap();
        }

        View viewVar = (View)viewCache20.get(finder);
        if (viewVar == null) {
            // If L() yields null, null is returned and nothing is cached, so a later call tries
            // again.
            viewVar = L();
            if (viewVar == null) {
                return null;
            }

            viewVar = viewVar.findViewById(finder);
            viewCache20.put(finder, viewVar);
        }

        return viewVar;
    }

    @Override
    public void m() {
        super.m();
        // Emptying the cache after the superclass step makes later lookups search the current view
        // instead of returning views cached earlier.
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        if (viewCache20 != null) {
            viewCache20.clear();
        }
    }

    public TutorialFragment() {
        super();
        layout = new TutorialLayout();
    }

    public final void setupPager() {
        m fragmentManager = B();
        j.a(fragmentManager, "childFragmentManager");
        // A new adapter is made on every call, so each freshly created view gets its three pages
        // added to an empty adapter.
        this.pagerAdapter = new TutorialPagerAdapter(fragmentManager);
        TutorialPagerAdapter adapter = this.pagerAdapter;
        if (adapter == null) {
            j.b("pagerAdapter");
        }

        TutorialSelectFragment.Companion selectFragment = TutorialSelectFragment.Companion;

        Context it = u();
        j.a(it, "requireContext()");
        // Page order follows call order: the first page takes its icon from tutorialImage2, the
        // second from tutorialImage and the third from tutorialImage3, each with its own title and
        // message strings.
        int iconFirst = n.a(it, R.attr.tutorialImage2).resourceId;
        adapter.addFragment(selectFragment.newInstance(R.string.tutorial_first_title, R.string.tutorial_first_message, iconFirst));

        TutorialPagerAdapter adapterSecond = this.pagerAdapter;
        if (adapterSecond == null) {
            j.b("pagerAdapter");
        }

        TutorialSelectFragment.Companion selectFragmentSecond = TutorialSelectFragment.Companion;

        it = u();
        j.a(it, "requireContext()");
        int iconSecond = n.a(it, R.attr.tutorialImage).resourceId;

        adapterSecond.addFragment(selectFragmentSecond.newInstance(R.string.tutorial_second_title, R.string.tutorial_second_message, iconSecond));
        TutorialPagerAdapter adapterThird = this.pagerAdapter;
        if (adapterThird == null) {
            j.b("pagerAdapter");
        }

        TutorialSelectFragment.Companion selectFragmentThird = TutorialSelectFragment.Companion;

        it = u();
        j.a(it, "requireContext()");
        int iconThird = n.a(it, R.attr.tutorialImage3).resourceId;

        adapterThird.addFragment(selectFragmentThird.newInstance(R.string.tutorial_third_title, R.string.tutorial_third_message, iconThird));
        // Both buttons leave the tutorial through navigateToDestination, sign in with one action
        // id and sign up with the other.
        layout.getSignInButton().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TutorialFragment.navigateTo(TutorialFragment.this, R.id.action_tutorialFragment_to_signIn);
            }
        }));

        layout.getSignUpButton().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TutorialFragment.navigateTo(TutorialFragment.this, R.id.action_tutorialFragment_to_signUp);
            }
        }));

        androidx.o.a.b_2 pager = layout.getViewPager();
        TutorialPagerAdapter currentAdapter = this.pagerAdapter;
        if (currentAdapter == null) {
            j.b("pagerAdapter");
        }

        // The adapter is attached only after all three pages have been added to it.
        pager.setAdapter((androidx.o.a.a_2)currentAdapter);
        layout.getViewPager().a((androidx.o.a.b_2.f)(new androidx.o.a.b_2.f() {
            @Override
            public void a(int position) {
                // Only this single-int callback reacts, moving the indicator's selection to the
                // given position; the other two callbacks are empty.
                TutorialFragment.getLayout(TutorialFragment.this).getPageIndicator().setSelection(position);
            }

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void b(int state) {
            }
        }));
    }
}
