/*
 * Lists the available languages and hands the chosen one's code to the hosting activity. d obtains
 * the fragment-scoped LanguagesViewModel and starts observing its language list. onCreateView
 * builds the view and binds a LanguagesAdapter to the RecyclerView; the observer then feeds each
 * non-null list into that adapter. A tap on a language stores it in the view model, and l reads
 * that stored selection when it runs.
 */
package com.alrelin.veepnnew.presentation.settings.languages;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import b.f.b.j;

import com.alrelin.veepnnew.domain.global.models.Language;
import com.alrelin.veepnnew.presentation.global.base.BaseFragment;
import com.alrelin.veepnnew.presentation.settings.languages.adapter.LanguagesAdapter;

import java.util.HashMap;
import java.util.List;

import org.a.a.e_2;

public final class LanguagesFragment extends BaseFragment {
	private final LanguagesView languagesView;
	private LanguagesViewModel viewModel;
	/**
	 * Replaced by a new adapter each time observeViewModel runs; the languages observer looks the
	 * field up on every emission, so it always feeds the current adapter.
	 */
	private LanguagesAdapter languagesAdapter;
	private HashMap viewCache;

	public static final void goBack(LanguagesFragment fragment) {
		fragment.navigateBack();
	}

	private final void observeViewModel() {
		this.languagesView.getToolbar().getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				LanguagesFragment.goBack(LanguagesFragment.this);
			}
		});
		this.languagesAdapter = new LanguagesAdapter();
		// Taps only record the selection in the view model; nothing is applied to the activity
		// until l runs.
		this.languagesAdapter.setLanguageSelectListener(new LanguagesAdapter.LanguageSelectListener() {
			@Override
			public void onLanguageSelected(Language language) {
				j.b(language, "language");
				LanguagesFragment.getViewModel(LanguagesFragment.this).selectLanguage(language);
			}
		});
		this.languagesView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this.languagesView.getRoot().getContext()));
		this.languagesView.getRecyclerView().setAdapter(this.languagesAdapter);
	}

	private final void createDismissListener() {
		// The fragment itself is the LifecycleOwner, so this single registration from d serves
		// every view the fragment creates; a null list leaves the adapter's current items in
		// place.
		this.viewModel.getLanguages().observe((LifecycleOwner) this, new Observer<List<Language>>() {
			@Override
			public final void onChanged(List<Language> languages) {
				if(languages != null) {
					LanguagesFragment.getLanguagesAdapter(LanguagesFragment.this).setLanguages(languages);
				}

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		j.b(inflater, "inflater");
		Context context = this.t();
		// When t() gives no Context, null is returned and neither the view nor the adapter is set
		// up.
		if(context == null) {
			return null;
		} else {
			LanguagesView view = this.languagesView;
			e_2.a_2 companion = e_2.a;
			view.a(e_2.a_2.a(companion, context, context, false, 4, null));
			this.observeViewModel();
			return this.languagesView.getRoot();
		}
	}

	@Override
	public void clearViewCache() {
		HashMap cache = this.viewCache;
		if(cache != null) {
			cache.clear();
		}

	}

	@Override
	public void d(Bundle bundle) {
		super.d(bundle);
		ViewModel model = ViewModelProviders.of((Fragment)this).get(LanguagesViewModel.class);
		j.a(model, "ViewModelProviders.of(th…gesViewModel::class.java)");
		// Both getViewModel and l read this field, so they rely on this assignment having
		// happened.
		this.viewModel = (LanguagesViewModel)model;
		this.createDismissListener();
	}

	@Override
	public View findCachedView(int id) {
		// Same lazy memo as in the settings fragment: null without caching when L() has no root,
		// and otherwise the lookup result is stored even when it is null.
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		View view = (View) this.viewCache.get(Integer.valueOf(id));
		if (view == null) {
			View root = this.L();
			if (root == null) {
				return null;
			}

			view = root.findViewById(id);
			this.viewCache.put(Integer.valueOf(id), view);
		}

		return view;
	}

	@Override
	public void l() {
		// The language hand-off runs before super.l(). Nothing is applied when there is no hosting
		// activity, no selected language, a null code, or a hosting activity of another type.
		FragmentActivity activity = this.v();
		if(activity != null) {
			LanguagesViewModel model = this.viewModel;
			if(model == null) {
				j.b("viewModelLanguages");
			}

			// Apply the selected language to the hosting activity
			Language language = model.getSelectedLanguage();
			if(language != null) {
				String code = language.getCode();
				if(code != null) {
					// The instanceof check turns any activity that is not an a_2 into null, so the
					// cast below never fails.
					com.akexorcist.localizationactivity.ui.a_2 localizationActivity = (com.akexorcist.localizationactivity.ui.a_2) (!(activity instanceof com.akexorcist.localizationactivity.ui.a_2) ? null : activity);
					if(localizationActivity != null) {
						localizationActivity.a(code);
					}
				}
			}
		}

		super.l();
	}

	public static final LanguagesViewModel getViewModel(LanguagesFragment fragment) {
		LanguagesViewModel model = fragment.viewModel;
		if(model == null) {
			j.b("viewModelLanguages");
		}

		return model;
	}

	public static final LanguagesAdapter getLanguagesAdapter(LanguagesFragment fragment) {
		LanguagesAdapter adapter = fragment.languagesAdapter;
		if(adapter == null) {
			j.b("languagesAdapter");
		}

		return adapter;
	}

	public LanguagesFragment() {
		// Only the view holder is created here; the layout is built in onCreateView and the view
		// model is assigned in d.
		this.languagesView = new LanguagesView();
	}

	@Override
	public void m() {
		// Cached lookups are cleared after the superclass call, so later findCachedView calls
		// query the current root.
		super.m();
		this.clearViewCache();
	}
}
