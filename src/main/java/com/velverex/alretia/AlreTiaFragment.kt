/*
 * Shows a searchable, sortable list of applications and lets the user toggle each one's selection
 * for the VPN. observeViewModel collects the AlreTiaViewModel flows (sort order, app list,
 * loading, allowedFlag) and the VpnViewModel kill-switch flow, and drives the header, the list and
 * navigation from them. Checkbox taps and sort changes go back to AlreTiaViewModel with a package
 * name or a sort click. While the VPN is not disconnected, those changes first need confirmation
 * in a reconnect dialog. The list adapter outlives the view and is reattached whenever the view is
 * rebuilt.
 */
package com.velverex.alretia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ActionDialogFragment
import app.list.AppListItem
import app.alretia.AlreTiaLayout
import app.alretia.AlreTiaViewModel
import app.ui.base.BaseFragment
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.koin.androidx.viewmodel.ext.android.viewModel
import settings.ui.R
import unnamed.VpnConnectionState
import v4.FocusHelper
import vpn.viewmodel.VpnViewModel

class AlreTiaFragment : BaseFragment() {

    /**
     * Created once per fragment instance; its views are rebuilt by createView in every
     * onCreateView call.
     */
    private val binding = AlreTiaLayout()
    private val vpnViewModel: AlreTiaViewModel by viewModel()
    private val mainViewModel: VpnViewModel by viewModel()

    /**
     * Holds the pending delayed search so the next keystroke can cancel it.
     */
    private var searchJob: Job? = null
    /**
     * Both adapters stay null until the first app list arrives and are then kept, so a recreated
     * view can reuse them.
     */
    private var itemAdapter: ItemAdapter<AppListItem>? = null
    private var adapter: FastAdapter<AppListItem>? = null

    /**
     * Sort order 0 shows the all-applications header, with an option to switch to the excluded
     * ones. Any other value, for example 1, falls into the else branch and shows the
     * selected-applications header.
     */
    private fun updateHeader(sortOrder: Int) {
        when (sortOrder) {
            0 -> {
                binding.titleSortTextView.setText(R.string.all_applications)
                binding.sortTextView.setText(R.string.excluded_applications)
                // The icon is read from a theme attribute, so the drawable follows the current
                // theme; requireContext throws if the fragment is detached.
                binding.sortImageView.setImageResource(
                    requireContext().attr(
                        R.attr.ic_vpn_switch_right
                    ).resourceId
                )
            }

            else -> {
                binding.titleSortTextView.setText(R.string.selected_applications)
                binding.sortTextView.setText(R.string.show_all_applications)
                binding.sortImageView.setImageResource(
                    requireContext().attr(
                        R.attr.ic_vpn_switch_left
                    ).resourceId
                )
            }
        }
    }

    // Обработчик выбора приложения
    private fun toggleItemSelection(item: AppListItem, isDialog: Boolean) {
        // The item's own flag is flipped first, then the package name is reported. isDialog is
        // true only when the change was confirmed through the reconnect dialog.
        if (item.isSelected2) {
            item.setSelected(false)
            vpnViewModel.addAllowedApplication(item.applicationInfo.packageName, isDialog)
        } else {
            item.setSelected(true)
            vpnViewModel.addDisallowedApplication(item.applicationInfo.packageName, isDialog)
        }

        // A full refresh redraws the checkbox that was just flipped, along with every other row.
        adapter?.notifyAdapterDataSetChanged()
    }

    private fun initView() {
        binding.toolbarComponent.backButton.setOnClickListener {
            handleBackPress()
        }

        // Debounce: each change cancels the previous job and waits 50 ms. Typing "ab" with 30 ms
        // between keys therefore sends only "ab", trimmed, to searchTextChanged.
        FocusHelper.onTextChanged(binding.searchInput) { text ->
            searchJob?.cancel()
            searchJob = lifecycleScope.launch {
                delay(50)
                vpnViewModel.searchTextChanged(text.trim())
            }
        }

        binding.sortTextView.setOnClickListener {
            // Only an exact DISCONNECTED state changes the sort at once. Any other state,
            // including intermediate ones, asks for confirmation first.
            if (mainViewModel.status.value == VpnConnectionState.DISCONNECTED) {
                vpnViewModel.changeSortClick()
                adapter?.notifyAdapterDataSetChanged()
            } else {
                showReconnectAlreTiaDialog(object : ActionDialogFragment.ButtonListener {
                    override fun onAction(dialog: DialogFragment) {
                        vpnViewModel.changeSortClick()
                        adapter?.notifyAdapterDataSetChanged()
                        // After confirming, the VPN is reconnected and the user is sent to the
                        // main screen, so this screen is left.
                        mainViewModel.reconnectVpnIfNeedTv()
                        dialog.dismiss()
                        navigateToDeeplinkWithMainGraph("android-app://mainscreen/")
                    }
                }, object : ActionDialogFragment.ButtonListener {
                    override fun onAction(dialog: DialogFragment) {
                        dialog.dismiss()
                    }
                })
            }
        }

        // The icon repeats the sort text's behaviour so that either view can be tapped.
        binding.sortImageView.setOnClickListener {
            if (mainViewModel.status.value == VpnConnectionState.DISCONNECTED) {
                vpnViewModel.changeSortClick()
                adapter?.notifyAdapterDataSetChanged()
            } else {
                showReconnectAlreTiaDialog(object : ActionDialogFragment.ButtonListener {
                    override fun onAction(dialog: DialogFragment) {
                        vpnViewModel.changeSortClick()
                        adapter?.notifyAdapterDataSetChanged()
                        mainViewModel.reconnectVpnIfNeedTv()
                        dialog.dismiss()
                        navigateToDeeplinkWithMainGraph("android-app://mainscreen/")
                    }
                }, object : ActionDialogFragment.ButtonListener {
                    override fun onAction(dialog: DialogFragment) {
                        dialog.dismiss()
                    }
                })
            }
        }
    }

    private fun setItems(newItems: List<AppListItem>) {
        // The first call builds the adapters, the layout manager and the click hook, then adds the
        // items. Later calls only replace the contents with set.
        if (itemAdapter == null) {
            itemAdapter = ItemAdapter()
            adapter = FastAdapter.with(itemAdapter!!)

            // Configure RecyclerView
            binding.alreTiaRecyclerView.layoutManager = LinearLayoutManager(requireContext())
            binding.alreTiaRecyclerView.adapter = adapter

            // The hook binds only to the checkbox of an AppViewHolder; rows of any other holder
            // type get no click handler.
            adapter?.addEventHook(object : ClickEventHook<AppListItem>() {
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return if (viewHolder is AppListItem.AppViewHolder) {
                        viewHolder.itemView.findViewById<ImageView>(R.id.checkBox)
                    } else null
                }

                override fun onClick(
                    v: View,
                    position: Int,
                    fastAdapter: FastAdapter<AppListItem>,
                    item: AppListItem
                ) {
                    // Only CONNECTED asks for confirmation here, unlike the sort controls, which
                    // ask in every state other than DISCONNECTED.
                    if (mainViewModel.status.value == VpnConnectionState.CONNECTED) {
                        showReconnectAlreTiaDialog(object : ActionDialogFragment.ButtonListener {
                            override fun onAction(dialog: DialogFragment) {
                                toggleItemSelection(item, true)
                                dialog.dismiss()
                            }
                        }, object : ActionDialogFragment.ButtonListener {
                            override fun onAction(dialog: DialogFragment) {
                                dialog.dismiss()
                            }
                        })
                    } else {
                        toggleItemSelection(item, false)
                    }
                }
            })
            itemAdapter?.add(newItems)
        } else itemAdapter?.set(newItems)
    }

    private fun setEmptyVisibility(isEmpty: Boolean) {
        binding.emptySearch.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns no view when the fragment has no context.
        val context = context ?: return null
        binding.createView(AnkoContext.create(context, context))
        initView()
        // When the view is recreated, the existing adapter is attached to the new RecyclerView. On
        // the first creation the adapter is still null, and setItems attaches it later.
        if (adapter != null) {
            binding.alreTiaRecyclerView.layoutManager = LinearLayoutManager(context)
            binding.alreTiaRecyclerView.adapter = adapter
        }
        return binding.root
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // Collectors run only while the view is at least STARTED; they are cancelled on stop and
        // restarted on start.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {

                // Подписка для сортировки
                launch {
                    // Each new order rewrites the header and redraws the rows.
                    vpnViewModel.sortOrder.collect {
                        updateHeader(it)
                        adapter?.notifyAdapterDataSetChanged()
                    }
                }

                // Подписка для фильтрации приложений
                launch {
                    vpnViewModel.apps.collect {
                        // The empty-state label is toggled before the items are set, so an empty
                        // search result shows it right away.
                        setEmptyVisibility(it.isEmpty())
                        setItems(it)
                    }
                }

                // Подписка для загрузки списка приложений
                launch {
                    vpnViewModel.loading.collect { isLoading ->
                        if (isLoading) showLoadingDialog() else dismissLoadingDialog()
                    }
                }

                launch {
                    // A true value reconnects the VPN and returns to the main screen; false is
                    // ignored.
                    vpnViewModel.allowedFlag.collect{
                        if (it){
                            mainViewModel.reconnectVpnIfNeedTv()
                            navigateToDeeplinkWithMainGraph("android-app://mainscreen/")
                        }
                    }
                }

                launch {
                    // The emitted value is ignored. Any emission while the VPN is not disconnected
                    // leaves for the main screen.
                    mainViewModel.killSwitchFlow.collect {
                        if (mainViewModel.status.value != VpnConnectionState.DISCONNECTED) {
                            navigateToDeeplinkWithMainGraph("android-app://mainscreen/")
                        }
                    }
                }

            }
        }
    }

}
