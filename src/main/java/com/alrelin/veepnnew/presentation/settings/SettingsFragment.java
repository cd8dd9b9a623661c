/*
 * Drives the settings screen by wiring a SettingsView's back button, language button, item list,
 * VPN option switch and theme switch to VpnViewModel and SettingsViewModel, and by mirroring their
 * LiveData back into that view. onCreateView obtains both view models first, then registers the
 * view listeners, then the observers, and only then asks the view models to refresh and load; both
 * helpers read the view-model fields, so they cannot run earlier. The latest ConnectionState from
 * the global view model is kept in settingsState, which gates item selection.
 */
package com.alrelin.veepnnew.presentation.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import b.f.b.j;
import b.t;

import com.alrelin.veepnnew.domain.global.models.ConnectionState;
import com.alrelin.veepnnew.domain.global.models.DefaultSettingsState;
import com.alrelin.veepnnew.domain.global.models.Language;
import com.alrelin.veepnnew.presentation.VpnViewModel;
import com.alrelin.veepnnew.presentation.global.base.BaseFragment;
import com.ralvidor.connect.R;

import java.util.HashMap;

import org.a.a.e_2;

public final class SettingsFragment extends BaseFragment {
	/**
	 * Created with the fragment and shared by every listener and observer; its layout is only
	 * built in onCreateView.
	 */
	private final SettingsView settingsView;
	/**
	 * Starts as DefaultSettingsState and is replaced by each ConnectionState that the observer
	 * registered in d receives.
	 */
	private ConnectionState settingsState;
	private VpnViewModel vpnViewModel;
	private SettingsViewModel settingsViewModel;
	private HashMap viewCache;

	/**
	 * The anonymous listeners reach the fragment's fields and navigation through these static
	 * helpers, passing SettingsFragment.this explicitly.
	 */
	public static final ConnectionState getSettingsState(SettingsFragment fragment) {
		return fragment.settingsState;
	}

	public static final void navigateToLanguages(SettingsFragment fragment, int destinationId) {
		fragment.navigateToDestination(destinationId);
	}

	public static final void setSettingsState(SettingsFragment fragment, ConnectionState state) {
		fragment.settingsState = state;
	}

	/**
	 * Registers view listeners and seeds the two switches; the LiveData observers are registered
	 * separately in createDismissListener.
	 */
	private final void observeViewModel() {
		this.settingsView.getToolbar().getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				SettingsFragment.goBack(SettingsFragment.this);
			}
		});
		this.settingsView.getLanguageButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				SettingsFragment.navigateToLanguages(SettingsFragment.this, R.id.action_settings_fragment_to_languages_fragment);
			}
		});
		this.settingsView.setOnItemSelectedListener(new SettingsView.SettingsItemListener() {
			@Override
			public void onItemSelected(int id) {
				// Selections are ignored while the state is still the default one
				if (SettingsFragment.getSettingsState(SettingsFragment.this) instanceof DefaultSettingsState) {
					return;
				}

				// The view's highlighted item is not changed here; it moves only when
				// getSelectedItem emits in createDismissListener.
				SettingsFragment.getVpnViewModel(SettingsFragment.this).selectItem(id);
			}
		});
		this.settingsView.getVpnOptionSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				SettingsFragment.getVpnViewModel(SettingsFragment.this).setVpnOptionEnabled(checked);
			}
		});
		// The VPN switch listener is already attached, so this setChecked also calls
		// setVpnOptionEnabled when the stored value differs from the switch's state; the theme
		// switch is seeded before its listener, so seeding it writes nothing back.
		this.settingsView.getVpnOptionSwitch().setChecked(this.vpnViewModel.isVpnOptionEnabled());
		this.settingsView.getThemeSwitch().setChecked(this.vpnViewModel.isDarkThemeEnabled());
		this.settingsView.getThemeSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				SettingsFragment.getVpnViewModel(SettingsFragment.this).setDarkThemeEnabled(checked);
			}
		});
		// From API 29 the theme switch is hidden; below that, tapping it also restarts the screen.
		if(Build.VERSION.SDK_INT >= 29) {
			this.settingsView.hideThemeSwitch();
		} else {
			// A CompoundButton toggles before it dispatches the click, so a tap first stores the
			// new value through setDarkThemeEnabled and only then starts the restart below.
			this.settingsView.getThemeSwitch().setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					// Restart the screen so the changed theme is applied
					Intent intent = new Intent(SettingsFragment.this.u(), SettingsActivity.class);
					SettingsFragment.this.startActivity(intent);
					SettingsFragment.this.w().finish();
				}
			});
		}
	}

	/**
	 * Registers the observers, bound to the LifecycleOwner from n(), that push view-model values
	 * into the view and close the screen. A null Boolean shows as unchecked, and a null selected
	 * item or language is skipped.
	 */
	private final void createDismissListener() {
		LifecycleOwner lifecycleOwner = this.n();
		this.vpnViewModel.getDarkThemeEnabledData().observe(lifecycleOwner, new Observer<Boolean>() {
			@Override
			public final void onChanged(Boolean enabled) {
				// Changing the switch here fires its checked-change listener, which writes the
				// same value back through setDarkThemeEnabled only when the switch's state
				// actually changes.
				SettingsFragment.getSettingsView(SettingsFragment.this).getThemeSwitch().setChecked(enabled == null ? false : enabled.booleanValue());
			}
		});
		this.vpnViewModel.getVpnOptionEnabledData().observe(lifecycleOwner, new Observer<Boolean>() {
			@Override
			public final void onChanged(Boolean enabled) {
				SettingsFragment.getSettingsView(SettingsFragment.this).getVpnOptionSwitch().setChecked(enabled == null ? false:enabled.booleanValue());
			}
		});
		// Any emission of the close event navigates back, whatever its payload.
		this.vpnViewModel.getCloseEvent().observe(lifecycleOwner, new Observer<t>() {
			@Override
			public final void onChanged(t event) {
				SettingsFragment.goBack(SettingsFragment.this);
			}
		});
		this.vpnViewModel.getSelectedItem().observe(lifecycleOwner, new Observer<Integer>() {
			@Override
			public final void onChanged(Integer item) {
				if(item != null) {
					int selected = ((Number)item).intValue();
					SettingsFragment.getSettingsView(SettingsFragment.this).setSelectedItem(selected);
				}
			}
		});
		this.settingsViewModel.getCurrentLanguage().observe(lifecycleOwner, new Observer<Language>() {
			@Override
			public final void onChanged(Language language) {
				if(language != null) {
					SettingsFragment.getSettingsView(SettingsFragment.this).setLanguageName(language.getName());
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		j.b(inflater, "inflater");
		SettingsView view = this.settingsView;
		e_2.a_2 companion = e_2.a;
		Context context = this.t();
		if(context == null) {
			j.a();
		}

		j.a(context, "context!!");
		Context owner = this.t();
		if(owner == null) {
			j.a();
		}

		// The view's layout is attached here, before observeViewModel calls any getter on
		// settingsView.
		view.a(e_2.a_2.a(companion, context, owner, false, 4, null));
		// Both view models come from ViewModelProviders.of(this), so they are scoped to this
		// fragment rather than to the activity.
		ViewModel viewModel = ViewModelProviders.of((Fragment)this).get(SettingsViewModel.class);
		j.a(viewModel, "ViewModelProviders.of(th…ngsViewModel::class.java)");
		this.settingsViewModel = (SettingsViewModel)viewModel;
		viewModel = ViewModelProviders.of((Fragment)this).get(VpnViewModel.class);
		j.a((Object)viewModel, "ViewModelProviders.of(th…VpnViewModel::class.java)");
		this.vpnViewModel = (VpnViewModel)viewModel;
		// Called only after both view-model fields are assigned; the refresh and load requests
		// follow once every listener and observer is in place.
		this.observeViewModel();
		this.createDismissListener();
		this.vpnViewModel.refreshState();
		this.vpnViewModel.refreshSettings();
		this.settingsViewModel.loadLanguage();
		return this.settingsView.getRoot();
	}

	@Override
	public void clearViewCache() {
		// Only the cached entries are dropped; the map is kept for reuse.
		HashMap cache = this.viewCache;
		if(cache != null) {
			cache.clear();
		}
	}

	@Override
	public void d(Bundle bundle) {
		super.d(bundle);
		// Each emitted state overwrites settingsState, so item taps are accepted only once a state
		// other than DefaultSettingsState has arrived.
		this.getViewModelGlobal().getConnectionState().observe(this.n(), new Observer<ConnectionState>() {
			@Override
			public final void onChanged(ConnectionState state) {
				SettingsFragment fragment = SettingsFragment.this;
				j.a(state, "it");
				SettingsFragment.setSettingsState(fragment, state);
			}
		});
	}

	@Override
	public View findCachedView(int id) {
		// Same lazy id-to-view memo as the activity's, but it looks views up under the root from
		// L().
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		View view = (View) this.viewCache.get(Integer.valueOf(id));
		if (view == null) {
			View root = this.L();
			// With no root, null is returned without caching, so a later call made once the view
			// exists performs the lookup.
			if (root == null) {
				return null;
			}

			view = root.findViewById(id);
			this.viewCache.put(Integer.valueOf(id), view);
		}

		return view;
	}

	public static final void goBack(SettingsFragment fragment) {
		fragment.navigateBack();
	}

	public static final VpnViewModel getVpnViewModel(SettingsFragment fragment) {
		VpnViewModel viewModel = fragment.vpnViewModel;
		if(viewModel == null) {
			j.b("viewModelVpn");
		}

		return viewModel;
	}

	public static final SettingsView getSettingsView(SettingsFragment fragment) {
		return fragment.settingsView;
	}

	/**
	 * With settingsState starting as DefaultSettingsState, item taps are ignored until the first
	 * connection state is observed.
	 */
	public SettingsFragment() {
		this.settingsView = new SettingsView();
		this.settingsState = (ConnectionState) new DefaultSettingsState();
	}

	@Override
	public void m() {
		// Clearing after the superclass call means later findCachedView calls query the current
		// root instead of reusing views cached from an earlier one.
		super.m();
		this.clearViewCache();
	}
}
