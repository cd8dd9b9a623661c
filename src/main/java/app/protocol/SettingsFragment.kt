/*
 * Shows a settings dialog with four selectable rows (protocol, auto-connect, language and AlreTia)
 * and keeps their value labels in step with view-model flows. Click listeners set in onBeforeViews
 * first record an event on settingsViewModel and then ask the navigator to open the matching
 * screen. Focus listeners set in onViewCreated recolor each row as it gains or loses focus.
 * launchOnViewLifecycle collects five flows from three view models while the view is at least
 * STARTED, writing the results into the binding.
 */
package app.protocol

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.core.BaseDialogFragment
import app.core.DialogLayouts
import views.ViewIds
import app.databinding.FragmentSettingsBinding
import app.res.AntivirusColors
import app.res.ResourceIds
import app.ui.viewext.linkNextFocus
import app.ui.viewext.setColorRes
import app.vpn.di.VpnViewModel
import auth2.Code
import auth2.SevenUnits
import auth2.ThirteenUnits
import by.kirich1409.viewbindingdelegate.viewBinding
import vpn.ServerTypeConstants
import account.AccountViewModel as PaywallViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingsFragment :
    BaseDialogFragment(
        DialogLayouts.fragment_settings,
    ) {
    /**
     * Binds lazily to the fragment's root view, so it is only usable while that view exists, that
     * is, between view creation and destruction.
     */
    private val viewBinding: FragmentSettingsBinding by viewBinding(
        FragmentSettingsBinding::bind,
    )

    /**
     * Scoped to the host activity, so this instance and its subscriptionEvents are shared with
     * other fragments of the same activity. The two view models below belong to this fragment
     * alone.
     */
    private val configViewModel by activityViewModel<PaywallViewModel>()
    private val serviceViewModel by viewModel<VpnViewModel>()

    private val settingsViewModel by viewModel<SettingsViewModel>()

    /**
     * Both branches link the same four rows to ViewIds.settingsNextFocus. Only the protocol row's
     * up target differs: focusUpAlternate when n is SevenUnits or ThirteenUnits, and
     * focusUpDefault for any other Code.
     */
    private fun updateFocusOrder(n: Code) {
        if (n !is SevenUnits && n !is ThirteenUnits) {
            viewBinding.changeProtocol.nextFocusUpId = ViewIds.focusUpDefault
            viewBinding.changeProtocol.linkNextFocus(ViewIds.settingsNextFocus)
            viewBinding.changeAutoConnect.linkNextFocus(ViewIds.settingsNextFocus)
            viewBinding.changeLanguage.linkNextFocus(ViewIds.settingsNextFocus)
            viewBinding.changeAlreTia.linkNextFocus(ViewIds.settingsNextFocus)
        } else {
            viewBinding.changeProtocol.nextFocusUpId = ViewIds.focusUpAlternate
            viewBinding.changeProtocol.linkNextFocus(ViewIds.settingsNextFocus)
            viewBinding.changeAutoConnect.linkNextFocus(ViewIds.settingsNextFocus)
            viewBinding.changeLanguage.linkNextFocus(ViewIds.settingsNextFocus)
            viewBinding.changeAlreTia.linkNextFocus(ViewIds.settingsNextFocus)
        }
    }

    /**
     * Each click handler records the tap before navigating. If getNavigator() returns null, the
     * event is still tracked but no screen opens.
     */
    private fun onProtocolClick(view: View) {
        settingsViewModel.trackProtocolButtonClicked()
        getNavigator()?.openProtocol()
    }

    private fun onLanguageClick(view: View) {
        settingsViewModel.trackLanguageButtonClicked()
        getNavigator()?.openLanguage()
    }

    private fun onAutoConnectClick(view: View) {
        settingsViewModel.trackAutoConnectClicked()
        getNavigator()?.openAutoConnect()
    }

    /**
     * Opens the AlreTia screen, but the event it records on settingsViewModel is
     * trackSplitTunnelingClicked.
     */
    private fun onAlreTiaClick(view: View) {
        settingsViewModel.trackSplitTunnelingClicked()
        getNavigator()?.openAlreTia()
    }

    /**
     * Each focus handler colors only its own row: settingsItemFocused on gain and
     * settingsItemUnfocused on loss. A row that never receives a focus change keeps the color from
     * its layout.
     */
    private fun onProtocolFocusChanged(
        view: View,
        hasFocus: Boolean,
    ) {
        if (hasFocus) {
            viewBinding.changeProtocol.setColorRes(AntivirusColors.settingsItemFocused)
        } else {
            viewBinding.changeProtocol.setColorRes(AntivirusColors.settingsItemUnfocused)
        }
    }

    private fun onLanguageFocusChanged(
        view: View,
        hasFocus: Boolean,
    ) {
        if (hasFocus) {
            viewBinding.changeLanguage.setColorRes(AntivirusColors.settingsItemFocused)
        } else {
            viewBinding.changeLanguage.setColorRes(AntivirusColors.settingsItemUnfocused)
        }
    }

    private fun onAutoConnectFocusChanged(
        view: View,
        hasFocus: Boolean,
    ) {
        if (hasFocus) {
            viewBinding.changeAutoConnect.setColorRes(AntivirusColors.settingsItemFocused)
        } else {
            viewBinding.changeAutoConnect.setColorRes(AntivirusColors.settingsItemUnfocused)
        }
    }

    private fun onAlreTiaFocusChanged(
        view: View,
        hasFocus: Boolean,
    ) {
        if (hasFocus) {
            viewBinding.changeAlreTia.setColorRes(AntivirusColors.settingsItemFocused)
        } else {
            viewBinding.changeAlreTia.setColorRes(AntivirusColors.settingsItemUnfocused)
        }
    }

    /**
     * Registers one click listener per row, each forwarding the clicked view to its handler. The
     * handlers ignore that view.
     */
    override fun onBeforeViews() {
        super.onBeforeViews()

        viewBinding.changeProtocol.setOnClickListener {
            onProtocolClick(it)
        }
        viewBinding.changeLanguage.setOnClickListener {
            onLanguageClick(it)
        }
        viewBinding.changeAutoConnect.setOnClickListener {
            onAutoConnectClick(it)
        }
        viewBinding.changeAlreTia.setOnClickListener {
            onAlreTiaClick(it)
        }
    }

    /**
     * Every collector runs in its own child coroutine because collect suspends until cancelled. A
     * second collect in the same coroutine would never start.
     */
    override fun launchOnViewLifecycle() {
        super.launchOnViewLifecycle()
        // Uses the view's lifecycle rather than the fragment's, so collection ends when the view
        // is destroyed, even if the fragment instance survives.
        val lifecycleOwner = viewLifecycleOwner
        lifecycleOwner.lifecycleScope.launch {
            // Cancels all five collectors when the view drops below STARTED and relaunches them on
            // the next start. Each flow then delivers its current or next value again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // Every subscription event recomputes the focus chain, so the protocol row's
                    // up target follows the latest Code.
                    configViewModel.subscriptionEvents.collect {
                        updateFocusOrder(it)
                    }
                }

                launch {
                    settingsViewModel.protocolFlow.collect { protocol ->
                        if (protocol != null) {
                            viewBinding.protocolValue.text = protocol.name
                        }
                    }
                }

                launch {
                    serviceViewModel.connectionLabelFlow.collect { text ->
                        when (text) {
                            ServerTypeConstants.standard() ->
                                viewBinding.connectionValue.setText(
                                    ResourceIds.serverTypeStandard,
                                )
                            ServerTypeConstants.p2p() ->
                                viewBinding.connectionValue.setText(
                                    ResourceIds.serverTypeP2p,
                                )
                            ServerTypeConstants.streaming() ->
                                viewBinding.connectionValue.setText(
                                    ResourceIds.serverTypeStreaming,
                                )
                            ServerTypeConstants.doubleVpn() ->
                                viewBinding.connectionValue.setText(
                                    ResourceIds.serverTypeDoubleVpn,
                                )
                            ServerTypeConstants.onion() ->
                                viewBinding.connectionValue.setText(
                                    ResourceIds.serverTypeOnion,
                                )
                            ServerTypeConstants.obfuscated() ->
                                viewBinding.connectionValue.setText(
                                    ResourceIds.serverTypeObfuscated,
                                )
                            ServerTypeConstants.dedicatedIp() ->
                                viewBinding.connectionValue.setText(
                                    ResourceIds.serverTypeDedicatedIp,
                                )
                            ServerTypeConstants.gaming() ->
                                viewBinding.connectionValue.setText(
                                    ResourceIds.serverTypeGaming,
                                )
                        }
                    }
                }

                launch {
                    // The language name is written as given, with no null or empty check.
                    settingsViewModel.languageNameState.collect { name ->
                        viewBinding.nameValue.text = name
                    }
                }

                launch {
                    settingsViewModel.countFlow.collect { count ->
                        if (count.mode() == 0) {
                            if (count.amount() == 1) {
                                viewBinding.countValue.text =
                                    getString(
                                        ResourceIds.countOneDefaultMode,
                                        count.amount().toString(),
                                    )
                            } else {
                                viewBinding.countValue.text =
                                    getString(
                                        ResourceIds.countManyDefaultMode,
                                        count.amount().toString(),
                                    )
                            }
                        } else {
                            if (count.amount() == 1) {
                                viewBinding.countValue.text =
                                    getString(
                                        ResourceIds.countOneOtherMode,
                                        count.amount().toString(),
                                    )
                            } else {
                                viewBinding.countValue.text =
                                    getString(
                                        ResourceIds.countManyOtherMode,
                                        count.amount().toString(),
                                    )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on hide or show transactions, not on the first display. Each time the dialog becomes
     * visible again, focus moves to the protocol row and a screen-shown event is recorded.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            viewBinding.changeProtocol?.requestFocus()
            settingsViewModel.trackSettingsScreenShown()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Focus listeners are attached here, after super.onViewCreated, so each row's coloring
        // starts tracking focus as soon as the view exists.
        viewBinding.changeProtocol.setOnFocusChangeListener { v, hasFocus ->
            onProtocolFocusChanged(v, hasFocus)
        }
        viewBinding.changeLanguage.setOnFocusChangeListener { v, hasFocus ->
            onLanguageFocusChanged(v, hasFocus)
        }
        viewBinding.changeAutoConnect.setOnFocusChangeListener { v, hasFocus ->
            onAutoConnectFocusChanged(v, hasFocus)
        }
        viewBinding.changeAlreTia.setOnFocusChangeListener { v, hasFocus ->
            onAlreTiaFocusChanged(v, hasFocus)
        }
    }
}
