/*
 * Builds the settings screen from an Anko-built SettingsView, wires its rows and switches to
 * SettingsViewModel and VpnViewModel, and mirrors their LiveData back onto the view. onCreateView
 * must create the view before listeners and observers are attached, and only then triggers the
 * initial refresh and load calls. The primary switch is disabled whenever the selected option
 * equals VpnViewModel.restrictedOption(). Option choices are ignored until the main view model has
 * reported an account status other than NoStatus. Option-confirmation, confirmation and error
 * events from the VPN view model each open a dialog.
 */
package com.alrelin.veepnnew.mobile.presentation.settings

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alrelin.veepnnew.domain.global.models.AccountStatus
import com.alrelin.veepnnew.domain.global.models.NoStatus
import com.alrelin.veepnnew.mobile.presentation.VpnViewModel
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseFragment
import com.alrelin.veepnnew.mobile.presentation.global.custom_view.dialog.Dialogs
import com.ralvidor.connect.R
import org.jetbrains.anko.AnkoContext

class SettingsFragment : BaseFragment() {

    private val settingsView: SettingsView = SettingsView()
    private lateinit var viewModelSettings: SettingsViewModel
    private lateinit var viewModelVpn: VpnViewModel
    /**
     * Starts as NoStatus, so option selection is dropped until the account status observed in
     * onActivityCreated arrives.
     */
    private var stateModel: AccountStatus = NoStatus()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view must exist before setupClickListeners and observeViewModels run, because both
        // reach into its widgets.
        settingsView.createView(AnkoContext.create(requireContext(), requireContext()))

        // Both view models are scoped to this fragment, not to its activity.
        viewModelSettings = ViewModelProviders.of(this).get(SettingsViewModel::class.java)
        viewModelVpn = ViewModelProviders.of(this).get(VpnViewModel::class.java)

        setupClickListeners()
        observeViewModels()

        // These calls run after the observers are attached, so their results reach the view
        // through observeViewModels.
        viewModelVpn.refreshOptions()
        viewModelVpn.refreshStatus()
        viewModelSettings.load()
        return settingsView.rootView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The settings view model is released only when the fragment itself is destroyed, not when
        // just its view is torn down.
        viewModelSettings.release()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mainViewModel().accountStatus().observe(viewLifecycleOwner, Observer {
            this.stateModel = it
        })
    }

    private fun setupClickListeners() {
        settingsView.topRow().root()
            .setOnClickListener { openAlreTiaScreen() }

        settingsView.languageRow().setOnClickListener {
            navigate(R.id.action_settings_fragment_to_languages_fragment)
        }

        settingsView.setOnSelectListener(object : SettingsView.OnSelectListener {
            override fun onSelected(option: Int) {
                // A selection made before any account status has arrived is ignored.
                if (stateModel is NoStatus) {
                    return
                }
                viewModelVpn.selectOption(option)
            }
        })

        // While the restricted option is selected, the switch's new checked state is not passed to
        // the view model.
        settingsView.primarySwitch().setOnCheckedChangeListener { _, b ->
            if (viewModelVpn.selectedOption().value != VpnViewModel.restrictedOption())
                viewModelVpn.setPrimaryEnabled(b)
            else {
                return@setOnCheckedChangeListener
            }

        }
        // The primary listener is already attached here, so a change of checked state calls
        // setPrimaryEnabled with the same value; the secondary listener is attached only after its
        // initial value is set.
        settingsView.primarySwitch().isChecked = viewModelVpn.isPrimaryEnabled()
        settingsView.secondarySwitch().isChecked = viewModelVpn.isSecondaryEnabled()
        settingsView.secondarySwitch().setOnCheckedChangeListener { _, b ->
            viewModelVpn.setSecondaryEnabled(b)
        }

        settingsView.alreTiaRow().setOnClickListener {
            navigate(R.id.action_settings_fragment_to_split_tunnel_fragment)
        }

        // On Android 10 and later the secondary switch is hidden; below that, clicking it opens
        // SettingsActivity and finishes the current activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            settingsView.hideSecondarySwitch()
        else
            settingsView.secondarySwitch().setOnClickListener {
                val intent = Intent(requireContext(), SettingsActivity::class.java)
                startActivity(intent)
                requireActivity().finish()
            }
    }

    private fun observeViewModels() {
        viewModelVpn.secondaryEnabled().observe(viewLifecycleOwner, Observer {
            // A null value is shown as unchecked.
            settingsView.secondarySwitch().isChecked = (it ?: false)
        })
        viewModelVpn.primaryEnabled().observe(viewLifecycleOwner, Observer {
            settingsView.primarySwitch().isChecked = (it ?: false)
            // The enabled state is recomputed from the current selected option each time the
            // primary value changes.
            settingsView.primarySwitch().isEnabled = !(viewModelVpn.selectedOption().value == VpnViewModel.restrictedOption())
        })
        viewModelVpn.openAlreTiaEvent().observe(viewLifecycleOwner, Observer {
            openAlreTiaScreen()
        })
        viewModelVpn.selectedOption().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Together these two checks keep isEnabled equal to whether the option differs
                // from the restricted one: if the restricted option arrives while the switch is
                // enabled, the first check disables it, and the second check then sees it disabled
                // but restricted and leaves it that way.
                if (settingsView.primarySwitch().isEnabled) {
                    if (it == VpnViewModel.restrictedOption())
                        settingsView.primarySwitch().isEnabled = false
                }
                if (!settingsView.primarySwitch().isEnabled) {
                    if (it != VpnViewModel.restrictedOption())
                        settingsView.primarySwitch().isEnabled = true
                }
                settingsView.setSelectedOption(it)
            }
        })
        viewModelSettings.language().observe(viewLifecycleOwner, Observer {
            if (it != null)
                settingsView.setLanguage(it.title)
        })
        viewModelSettings.summary().observe(viewLifecycleOwner, Observer {
            if (it != null)
                settingsView.summaryText().setText(it)
        })
        viewModelVpn.optionConfirmation().observe(viewLifecycleOwner, Observer {
            showCustomDialog(object : Dialogs.DialogAction {
                override fun onAction(dialog: DialogFragment) {
                    // The dialog's action applies the option carried by this event.
                    viewModelVpn.applyOption(it)
                    dialog.dismiss()
                }
            })
        })
        viewModelVpn.confirmationEvent().observe(viewLifecycleOwner, Observer {
            showConfirmDialog(object : Dialogs.DialogAction {
                override fun onAction(dialog: DialogFragment) {
                    // This dialog and the error dialog below only dismiss themselves and make no
                    // view model call.
                    dialog.dismiss()
                }
            })
        })
        viewModelVpn.errorEvent().observe(viewLifecycleOwner, Observer {
            showErrorDialog(object : Dialogs.DialogAction {
                override fun onAction(dialog: DialogFragment) {
                    dialog.dismiss()
                }
            })
        })
    }
}
