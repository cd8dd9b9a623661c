/*
 * Shows the TV settings screen, where rows display the current protocol, language, auto-connect
 * and split-tunnel values, and clicking a row opens a screen for that setting. Values come from
 * activity-level view models, whose LiveData observers write the row labels. Clicks go out to the
 * host activity through MainCommander. The view models must be set in initViewModels before
 * observeViewModels and onViewCreated read them, and the host must implement MainCommander before
 * any click. Focus handling colours the row that has D-pad focus and, for non-premium accounts,
 * sends up-navigation from the protocol row to a banner button.
 */
package com.alrelin.veepnnew.tv.presentation.settings

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import com.alrelin.veepnnew.domain.global.protocol.ProtocolConstants
import com.alrelin.veepnnew.domain.global.models.PremiumAccount
import com.alrelin.veepnnew.domain.global.models.Language
import com.alrelin.veepnnew.tv.presentation.base.BaseFragment
import com.alrelin.veepnnew.tv.presentation.common.MainViewModel
import com.alrelin.veepnnew.tv.presentation.VpnViewModel
import com.alrelin.veepnnew.tv.presentation.main.MainCommander
import com.ralvidor.connect.R
import kotlinx.android.synthetic.main.fragment_settings.*
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource

class SettingsFragment() : BaseFragment() {

    private lateinit var mainViewModel: MainViewModel
    private lateinit var settingsViewModel: SettingsViewModel
    private lateinit var vpnViewModel: VpnViewModel

    /**
     * Set only in onAttach, and only if the host implements MainCommander; the click handlers read
     * it, so with any other host a click throws on the uninitialized property.
     */
    private lateinit var commanderMain : MainCommander

    override fun getLayoutId(): Int = R.layout.fragment_settings

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainCommander) {
            commanderMain = context
        }
    }

    /**
     * A fragment that is shown or hidden keeps its view, so focus is put back on the protocol row
     * each time the screen becomes visible again, giving D-pad navigation a known starting point.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            change_protocol.requestFocus()
        }
    }

    /**
     * Each view model is requested with the activity as owner rather than this fragment, so other
     * screens under the same activity can share these instances.
     */
    override fun initViewModels() {
        super.initViewModels()
        mainViewModel = viewModelProvider()
            .get(requireActivity(), MainViewModel::class.java)
        settingsViewModel = viewModelProvider()
            .get(requireActivity(), SettingsViewModel::class.java)
        vpnViewModel = viewModelProvider()
            .get(requireActivity(), VpnViewModel::class.java)
    }

    override fun observeViewModels() {
        super.observeViewModels()

        accountViewModel().accountStatus()
            .observe(this, Observer {
                // For a premium account, up-navigation points at the protocol row itself, so
                // pressing up stays put; any other status sends it to banner_button. Left goes to
                // the settings menu container in both cases.
                when (it) {
                    is PremiumAccount -> {
                        change_protocol.nextFocusUpId = R.id.change_protocol
                        change_protocol.nextFocusLeftId = R.id.menu_settings_container
                    }
                    else -> {
                        change_protocol.nextFocusUpId = R.id.banner_button
                        change_protocol.nextFocusLeftId = R.id.menu_settings_container
                    }
                }
            })

        settingsViewModel.selectedLanguage().observe(this, Observer { selectedLanguage: Language ->
            select_language.text = selectedLanguage.name
        })

        vpnViewModel.selectedProtocol().observe(this, Observer { protocol ->
            Log.d("TAGSELECT", "selectedProtocol " + protocol)
            // Each ProtocolConstants value maps to one label string; a value that matches none of
            // the branches leaves the previous label unchanged.
            when (protocol) {
                ProtocolConstants.automatic() -> {
                    select_protocol.textResource = R.string.settings_automatic
                }
                ProtocolConstants.openVpnUdp() -> {
                    select_protocol.textResource = R.string.settings_ovpn_udp
                }
                ProtocolConstants.openVpnTcp() -> {
                    select_protocol.textResource = R.string.settings_ovpn_tcp
                }
                ProtocolConstants.ikev2() -> {
                    select_protocol.textResource = R.string.settings_ikev2
                }
                ProtocolConstants.amazingTcp() -> {
                    select_protocol.textResource = R.string.settings_vpn_amazing_tcp
                }
                ProtocolConstants.amazingUdp() -> {
                    select_protocol.textResource = R.string.settings_vpn_amazing_udp
                }
                ProtocolConstants.norbeRio() -> {
                    select_protocol.textResource = R.string.settings_norberio
                }
                ProtocolConstants.wireguard() -> {
                    select_protocol.textResource = R.string.settings_wireguard
                }
            }
        })

        settingsViewModel.autoConnectText().observe(this, Observer {
            select_auto_connect.text = it
        })

        settingsViewModel.alreTiaText().observe(this, Observer {
            select_split_tunnel.text = it
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each row only asks the commander to open its own screen; a new choice made there comes back
     * to this screen through the observers above.
     */
    override fun setupClickListeners() {
        super.setupClickListeners()

        change_protocol.setOnClickListener {
            commanderMain.openProtocolSettings()
        }

        change_language.setOnClickListener {
            commanderMain.openLanguageSettings()
        }

        change_auto_connect.setOnClickListener {
            commanderMain.openAutoConnectSettings()
        }

        change_split_tunnel.setOnClickListener {
            commanderMain.openAlreTiaSettings()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each row switches between the text_focus and text_normal colours as focus enters or
        // leaves it.
        change_protocol.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                change_protocol.textColorResource = R.color.text_focus
            } else {
                change_protocol.textColorResource = R.color.text_normal
            }
        }

        change_language.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                change_language.textColorResource = R.color.text_focus
            } else {
                change_language.textColorResource = R.color.text_normal
            }
        }

        change_auto_connect.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                change_auto_connect.textColorResource = R.color.text_focus
            } else {
                change_auto_connect.textColorResource = R.color.text_normal
            }
        }

        change_split_tunnel.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                change_split_tunnel.textColorResource = R.color.text_focus
            } else {
                change_split_tunnel.textColorResource = R.color.text_normal
            }
        }

        // Asks the view model to publish the stored settings and selections, which reach the rows
        // through the observers registered in observeViewModels; settingsViewModel must already
        // have been set by initViewModels.
        settingsViewModel.loadSettings()
        settingsViewModel.loadSelections()
    }

}// Required empty public constructor
