/*
 * Shows a dialog listing VPN protocols, marks the current one and lets the user pick another.
 * onBeforeViews asks VpnViewModel to load the selected protocol, and launchOnViewLifecycle
 * collects its flows. The selectedProtocol flow goes through protocolEntries and handleLanguages
 * into the RecyclerView adapter. A click calls back into onLanguageClick, which sets dataLoaded
 * and passes the id to the view model for checking. The alert and unavailable flows open message
 * dialogs only once dataLoaded is true, and protocolSaved closes the screen through the navigator.
 */
package app.protocol

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.BaseDialogFragment
import app.core.DialogLayouts
import app.core.LanguageItem
import app.core.RegionEntry
import app.dialogs.BaseDialogFragment as MessageDialog
import app.res.DrawableIds
import app.res.ResourceIds
import kotlinx.coroutines.flow.map
import app.languages2.LanguageAdapter
import app.vpn.di.LanguageEntry
import app.vpn.di.VpnViewModel
import by.kirich1409.viewbindingdelegate.viewBinding
import com.main.tv.databinding.FragmentChangeProtocolBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.ConnectionState
import vpn.ServerTypeConstants

class ChangeProtocolFragment: BaseDialogFragment(DialogLayouts.CHANGE_PROTOCOL),
    LanguageAdapter.OnLanguageClickListener {
    private lateinit var languagesAdapter: LanguageAdapter
    private val binding by viewBinding(FragmentChangeProtocolBinding::bind)

    private val viewModel: SettingsViewModel by viewModel()
    private val languageViewModel: VpnViewModel by viewModel()
    // Dialogs from the view model flows are shown only after the user picked an entry
    private var dataLoaded = false

    /**
     * Runs on every emission of the selected protocol and builds a new layout manager and adapter
     * each time, so the whole list is replaced rather than updated.
     */
    private fun setupLanguages(list: List<LanguageItem>) {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        languagesAdapter = LanguageAdapter(this, list)

        binding.recyclerView.adapter = languagesAdapter
        viewLifecycleOwner.lifecycleScope.launch {
            // Focus is requested 100 ms after the adapter is attached. The coroutine is cancelled
            // if the view is destroyed first.
            delay(100)
            withContext(Dispatchers.Main) {
                binding.recyclerView.requestFocus()
            }
        }
    }

    private fun handleLanguages(languages: List<LanguageEntry>) {
        // Copies each entry's selected flag onto the LanguageItem, so the adapter can show which
        // protocol is current.
        val languages = languages.map { LanguageItem(it.id, it.label,it.code, it.icon).apply { isSelected = it.selected } }
        setupLanguages(languages)
    }

    /**
     * Always navigates back. If the VPN is not DISCONNECTED when the save is reported, it also
     * closes the navigator 100 ms later.
     */
    private fun handleConnectionState(ready: Boolean) {
        if (languageViewModel.connectionState.value != ConnectionState.DISCONNECTED) {
            getNavigator()?.navigateBack(this)
            Handler().postDelayed({
                dismissAfterDelay()
            }, 100)

        } else {
            getNavigator()?.navigateBack(this)
        }
    }

    private fun dismissAfterDelay() {
        // Code to dismiss the dialog
        getNavigator()?.close()
    }

    private fun handleDismissSignal(dismiss: Boolean) {
        if (!dataLoaded){
            return

        }
        showNotAvailableDialog(object : MessageDialog.ButtonClickListener {
            override fun onClick(dialog: DialogFragment) {
                dialog.dismiss()
            }
        })
    }

    private fun handleCloseSignal(close: Boolean) {
        if (!dataLoaded){
            return

        }
        showNotAvailableSsProtocolDialog(object : MessageDialog.ButtonClickListener {
            override fun onClick(dialog: DialogFragment) {
                dialog.dismiss()
            }
        })
    }

    /**
     * With a null protocol the dialog's button does nothing and the dialog stays open. Otherwise
     * the button selects the protocol and then dismisses the dialog.
     */
    private fun handleProtocolSelection(protocol: Int?) {
        if (!dataLoaded){
            return

        }
        showSelectSsProtocolOptionsDialog(object : MessageDialog.ButtonClickListener {
            override fun onClick(dialog: DialogFragment) {
                protocol?.let {
                    languageViewModel.selectProtocol(it)

                    dialog.dismiss() }
            }
        })
    }

    private fun onCancelClicked(v: View) {
        getNavigator()?.navigateBack(this)

    }

    /**
     * The cancel button behaves like back. Loading the selected protocol here makes
     * selectedProtocol emit, and that emission fills the list.
     */
    override fun onBeforeViews() {
        super.onBeforeViews()
        binding.cancelButton.setOnClickListener(::onCancelClicked)
        languageViewModel.loadSelectedProtocol()
    }

    override fun launchOnViewLifecycle() {
        super.launchOnViewLifecycle()
        // The four collectors start each time the view reaches STARTED and are cancelled when it
        // stops, so handlers never touch a stopped view.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { languageViewModel.protocolSaved.collect(::handleConnectionState) }
                launch {languageViewModel.selectedProtocol.map(::protocolEntries).collect(::handleLanguages)}
                launch {languageViewModel.shadowsocksAlert.collect(::handleProtocolSelection)}
                launch {languageViewModel.protocolUnavailable.collect(::handleDismissSignal)}
            }
        }
    }

    /**
     * The flag must be set before the check, because the flows that respond to it ignore emissions
     * while it is false.
     */
    override fun onLanguageClick(data: RegionEntry) {
        dataLoaded = true
        languageViewModel.checkSelectProtocol(data.id)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so it only intercepts back while the
        // fragment is started, routing it to the navigator instead of the activity.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                getNavigator()?.navigateBack(this@ChangeProtocolFragment)
            }
        })

    }

    /** The protocols the list offers (the phone's protocol screen's), the chosen one marked. */
    private fun protocolEntries(selected: Int?): List<LanguageEntry> = availableProtocolIds.map { id ->
        val name = when (id) {
            // Any id not matched below falls to protocol_5. For example, if selected equals the
            // wireGuard id, that entry gets protocol_7, itemSelected and true, and every other
            // entry gets itemUnselected. A null selected marks none.
            ServerTypeConstants.wireGuard() -> ResourceIds.protocol_7
            ServerTypeConstants.udp() -> ResourceIds.protocol_0
            ServerTypeConstants.tcp() -> ResourceIds.protocol_6
            ServerTypeConstants.ipsec() -> ResourceIds.protocol_1
            ServerTypeConstants.sws() -> ResourceIds.protocol_4
            else -> ResourceIds.protocol_5
        }
        LanguageEntry(id, getString(name), protocolNameOf(id), if (id == selected) DrawableIds.itemSelected else DrawableIds.itemUnselected, id == selected)
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, so returning from the background records the screen again.
        viewModel.trackProtocolScreenShown()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


}
