/*
 * Builds a settings screen from a view holder made in code, wires its controls to two view models,
 * and mirrors their flows back into the widgets. onCreateView creates the view, then binds
 * listeners, then starts observing, so every listener and collector works on the widgets just
 * created. Collectors run only while the view lifecycle is at least STARTED and restart each time
 * it returns there. Each runs in its own child coroutine, so one suspended collect does not hold
 * up the others. The state field is written by the subscription collector and read by the protocol
 * listener.
 */
package com.velverex

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.dialogs.ActionDialogFragment
import app.dialogs.DialogFactory
import app.ui.base.BaseFragment
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.koin.androidx.viewmodel.ext.android.viewModel
import settings.ui.SettingsDestination
import settings.ui.SettingsFragmentView
import settings.ui.SettingsStrings
import settings.ui.SettingsViewModel
import vpn.viewmodel.VpnViewModel
import vpn.state.ConnectionState

internal class SettingsFragment : BaseFragment() {

    /**
     * Its widgets are read only after createView runs in onCreateView.
     */
    private val views = SettingsFragmentView()

    private val settingsViewModel by viewModel<SettingsViewModel>()

    private val vpnViewModel by viewModel<VpnViewModel>()

    private val vpnSettingsAction = "android.net.vpn.SETTINGS"

    /**
     * Holds Idle until the subscription collector supplies a value; while it is Idle, protocol
     * taps are ignored.
     */
    private var state: ConnectionState = ConnectionState.Idle()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Both arguments are the fragment's context. This runs first because the next two calls
        // read widgets from views.
        views.createView(AnkoContext.create(requireContext(), requireContext()))
        bindListeners()
        observeViewModel()
        return views.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindListeners() {
        views.toolbarComponent.backButton().setOnClickListener { handleBackPress() }
        views.language.setOnClickListener { popBackStack(SettingsDestination.A) }

        views.setListener(object : SettingsFragmentView.ProtocolListener {
            override fun onProtocolSelected(protocol: Int) {
                // Returns early while state is Idle, so a tap reaches checkSelectProtocol only
                // after subscriptionStatus has emitted a non-Idle state.
                if (state is ConnectionState.Idle) return
                vpnViewModel.checkSelectProtocol(protocol)
            }
        })

        // With protocol value 4 the toggle is not forwarded; any other value, including null,
        // passes isChecked to setKillSwitch. Setting isChecked from the kill-switch collector also
        // fires this listener when the checked state changes.
        views.killSwitch.setOnCheckedChangeListener { _, isChecked ->
            when (vpnViewModel.selectedProtocolFlow.value) {
                4 -> {
                    //do nothing
                }
                else -> {
                    vpnViewModel.setKillSwitch(isChecked)
                }
            }
        }
        views.darkTheme.setOnCheckedChangeListener { _, isChecked ->
            settingsViewModel.changeDarkTheme(isChecked)
        }
        views.alreTia.setOnClickListener { settingsViewModel.changeThemeClick() }
        views.nativeKillSwitch.setOnClickListener {
            // The first button closes the dialog and opens the system VPN settings; the second
            // only closes it.
            DialogFactory().killSwitchDialog(requireContext(),
                ActionDialogFragment.ButtonListener {
                    it.dismiss()
                    openVpnSettings()
                },
                ActionDialogFragment.ButtonListener {
                    it.dismiss()
                }).show(
                parentFragmentManager,
                "native kill Switch Dialog"
            )
        }
        // On API 29 (Q) and above the dark-theme row is hidden. Below that, a click on the switch
        // also pops back to destination B, on top of its checked-change listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            views.hideDarkTheme()
        } else views.darkTheme.setOnClickListener { popBackStack(SettingsDestination.B) }
    }

    private fun openVpnSettings() {
        val intent = Intent(vpnSettingsAction)
        // NEW_TASK starts the settings activity in its own task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    settingsViewModel.darkThemeState.collect { views.darkTheme.isChecked = it }
                }
                launch {
                    // Each event recreates the hosting activity, which also tears down this view
                    // and restarts these collectors.
                    settingsViewModel.eventFlow.collect {
                        val intent = Intent(requireContext(), it.java)
                        requireActivity().recreate()
                    }
                }
                launch {
                    // Sets the check state first, then enables the switch unless the current
                    // protocol value is 4. Reading .value here covers only the moment of this
                    // emission; later protocol changes are handled by the protocol collector
                    // below.
                    vpnViewModel.selectedKillSwitchState.collect {
                        views.killSwitch.isChecked = it
                        when (vpnViewModel.selectedProtocolFlow.value) {
                            4 -> {
                                views.killSwitch.isEnabled = false
                            }
                            else -> views.killSwitch.isEnabled = true
                        }
                    }
                }

                launch {
                    settingsViewModel.subscriptionStatus.collect {
                        state = it
                    }
                }

                launch {
                    // Each emission requests a reconnect through reconnectVpnIfNeedTv, then leaves
                    // the screen through handleBackPress.
                    vpnViewModel.killSwitchFlow.collect {
                        vpnViewModel.reconnectVpnIfNeedTv()
                        handleBackPress()
                    }
                }

                launch {
                    // Null means no language yet, so the text is left unchanged.
                    settingsViewModel.languagesState.collect {
                        if (it != null) {
                            views.setLanguageText(it.code())
                        }
                    }
                }

                launch {
                    // Chooses among four strings by mode and count: mode 0 uses the OFF strings
                    // and any other mode the ON strings, while count 1 picks the ONE form. For
                    // example, mode 2 with count 3 gives TUNNEL_ON_MANY with "3".
                    settingsViewModel.alreTiaState.collect { tunnelType ->
                        if (tunnelType.mode == 0) {
                            if (tunnelType.count == 1) {
                                views.selectedAlreTia.text = getString(
                                    SettingsStrings.TUNNEL_OFF_ONE,
                                    tunnelType.count.toString()
                                )
                            } else {
                                views.selectedAlreTia.text = getString(
                                    SettingsStrings.TUNNEL_OFF_MANY,
                                    tunnelType.count.toString()
                                )
                            }
                        } else {
                            if (tunnelType.count == 1) {
                                views.selectedAlreTia.text = getString(
                                    SettingsStrings.TUNNEL_ON_ONE,
                                    tunnelType.count.toString()
                                )
                            } else {
                                views.selectedAlreTia.text = getString(
                                    SettingsStrings.TUNNEL_ON_MANY,
                                    tunnelType.count.toString()
                                )
                            }
                        }
                    }
                }
                launch {
                    // Null versions are skipped, so the label keeps its previous text.
                    settingsViewModel.appVersion.collect {
                        if (it != null) {
                            views.versionName.text = getString(SettingsStrings.APP_VERSION, it)
                        }
                    }
                }

                launch {
                    // Null values are skipped. The two checks change isEnabled only when it
                    // disagrees with the value: 4 disables an enabled switch, and any other value
                    // enables a disabled one. Then the selector shows the value.
                    vpnViewModel.selectedProtocolFlow.collect {
                        if (it != null) {
                            if (views.killSwitch.isEnabled && it == 4) {
                                views.killSwitch.isEnabled = false
                            }
                            if (!views.killSwitch.isEnabled && it != 4) {
                                views.killSwitch.isEnabled = true
                            }
                            views.setProtocol(it)
                        }
                    }
                }

                launch {
                    // A non-null index opens a confirmation dialog. Its button applies that index
                    // through changeSelectedProtocol and then dismisses the dialog; null emissions
                    // show nothing.
                    vpnViewModel.protocolIndexFlow.collect {
                        if (it != null) {
                            showSelectSSProtocolDialog(ActionDialogFragment.ButtonListener { dialog ->
                                vpnViewModel.changeSelectedProtocol(it)
                                dialog.dismiss()
                            })
                        }
                    }
                }

                launch {
                    // Every emission, whatever its value, shows a not-available dialog whose
                    // button only dismisses it.
                    vpnViewModel.secondaryFlagFlow.collect {
                        showNotAvailableDialog(ActionDialogFragment.ButtonListener { dialog ->
                            dialog.dismiss()
                        })
                    }
                }

                launch {
                    // As above, each emission opens a dialog that only closes itself, here the
                    // variant shown when the protocol choice is not available.
                    vpnViewModel.flagFlow.collect {
                        showNotAvailableWhenSelectSSProtocolDialog(ActionDialogFragment.ButtonListener { dialog ->
                            dialog.dismiss()
                        })
                    }
                }
            }
        }
    }
}
