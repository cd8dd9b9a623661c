/*
 * Hosts a TV side menu and swaps five tab screens (home, location list, account, settings,
 * subscriptions) inside one host container, while settings sub-screens stack in a separate content
 * container. onViewCreated binds the menu views into three MenuData-keyed maps, creates and hides
 * the tab fragments, then re-selects the tab stored in the process-wide currentMenu. Each select
 * method highlights its menu item, hides the old tab and shows the new one, and rewires D-pad
 * focus links between the menu items. A collector on SubscriptionsViewModel.subscriptionState
 * shows or hides the subscription menu item and a banner, and relinks focus around them. The
 * select methods depend on setupMenuViews and setupFragments having run first, because they read
 * the maps and the lateinit fragment fields.
 */
package com.main.tv

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.ui.base.BaseFragment2
import com.main.tv.account.AccountFragment
import com.main.tv.data.enums.MenuType
import extensions.applyTextColor
import kotlinx.coroutines.flow.collect
import app.location3.LocationListFragment
import locationui.ItemTabs
import app.main.tv.HomeFragment
import app.main.tv.LayoutIds
import app.main.tv.ProtocolLabels
import app.main.tv.SettingsNavigator
import app.main.tv.ViewIds
import app.navigation.MenuData
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import settings.ChangeAutoConnectFragment
import settings.ChangeLanguageFragment
import settings.ChangeProtocolFragment
import settings.ChangeAlreTiaFragment
import settings.SettingsFragment
import state.ConnectionState
import state.LoadedUiState
import state.Unsubscribed
import app.subscription.SubscriptionsFragment
import app.subscription.SubscriptionsViewModel
import utils.AppUtilsProvider
import v4.FocusHelper

class MainFragment : BaseFragment2(),
    SettingsNavigator {

    /**
     * Both ids are read on each access. The content container receives the settings sub-screens
     * from the open methods, and the host container holds the five tab fragments.
     */
    private val contentContainerId get() = ViewIds.content_container
    private val hostContainerId get() = ViewIds.host_container

    /**
     * Holds the tab now on screen, which switchFragment hides before showing the next one. Reading
     * it before setupFragments assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var currentFragment: BaseFragment2

    /**
     * setupFragments creates fresh instances on every call, so these fields point to the fragments
     * added by the latest call, not to any that the FragmentManager restored.
     */
    private lateinit var homeFragment: HomeFragment
    private lateinit var locationFragment: LocationListFragment
    private lateinit var accountFragment: AccountFragment
    private lateinit var settingsFragment: SettingsFragment
    private lateinit var subscriptionsFragment: SubscriptionsFragment

    /**
     * The three maps share the MenuData keys filled in by setupMenuViews. updateMenuHighlight
     * walks the keys of the text map and looks up the line and icon views by the same key, so a
     * key missing from the line or icon map is skipped by the null-safe calls.
     */
    private var menuTextViewMap = hashMapOf<MenuData, TextView>()
    private var menuLineMap = hashMapOf<MenuData, ImageView>()
    private var menuIconMap = hashMapOf<MenuData, ImageView>()
    /**
     * appUtilsProvider is injected through Koin and serves only the version label. The view model
     * comes from the host activity's scope through Koin's sharedViewModel.
     */
    private val appUtilsProvider: AppUtilsProvider by inject()
    private val subscriptionsViewModel: SubscriptionsViewModel by sharedViewModel()

    /**
     * Adds the fragment to the container unless the fragment that findFragmentById returns for
     * that container has the same simple class name. Only that single fragment is compared: with A
     * under B in a container, adding another A still goes through. Example: calling openProtocol
     * twice in a row leaves one ChangeProtocolFragment, because the second call finds one and
     * returns early. It uses add, not replace, so an earlier fragment stays attached beneath, and
     * commit schedules the transaction rather than running it at once.
     */
    private fun addFragmentIfNeeded(fragment: Fragment, container: Int) {

        val currentFragment = childFragmentManager.findFragmentById(container)
        val fragmentName = fragment.javaClass.simpleName
        // An empty container counts as different, so the first fragment added to it is never
        // skipped.
        val isDifferent = if (currentFragment != null) {
            fragmentName != currentFragment.javaClass.simpleName
        } else {
            true
        }

        if (!isDifferent) {
            return
        }

        childFragmentManager.beginTransaction()
            .add(container, fragment)
            .commit()
    }

    /**
     * commitNow applies the hide synchronously, before the caller's next line runs.
     */
    private fun hideFragment(fragment: Fragment) {
        childFragmentManager.beginTransaction()
            .hide(fragment)
            .commitNow()
    }

    /**
     * Before the subscription item is set to GONE, its neighbours are linked straight to each
     * other. D-pad up from my account and down from settings then skip the subscription item.
     */
    private fun hideSubscriptionMenu() {
        requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setNextFocusUpId(ViewIds.menu_settings_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setNextFocusDownId(ViewIds.menu_my_account_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_subscription_container).setVisibility(View.GONE)
    }

    /**
     * Does the reverse of hideSubscriptionMenu: it puts the item back between settings and my
     * account in both directions and makes it visible.
     */
    private fun showSubscriptionMenu() {
        requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setNextFocusUpId(ViewIds.menu_subscription_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setNextFocusDownId(ViewIds.menu_subscription_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_subscription_container).setVisibility(View.VISIBLE)
        requireView().findViewById<LinearLayout>(ViewIds.menu_subscription_container).setNextFocusUpId(ViewIds.menu_settings_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_subscription_container).setNextFocusDownId(ViewIds.menu_my_account_container)
    }

    private fun hideBanner() {
        requireView().findViewById<LinearLayout>(ViewIds.banner_layout).setVisibility(View.GONE)
    }

    /**
     * For Unsubscribed, the banner title and button texts are replaced and the button opens
     * WebViewActivity. For any other state, the texts and listener left by earlier calls stay as
     * they are; only the visibility changes.
     */
    private fun showBanner(state: ConnectionState) {
        if (state is Unsubscribed) {
            requireView().findViewById<TextView>(ViewIds.banner_title).text = getString(ProtocolLabels.banner_title_text)
            requireView().findViewById<TextView>(ViewIds.banner_button).text = getString(ProtocolLabels.banner_button_text)
            // This listener replaces whatever click listener the button had, including the one
            // from setupViews that opens the subscription tab. After an Unsubscribed state, the
            // button keeps opening the web view.
            requireView().findViewById<TextView>(ViewIds.banner_button).setOnClickListener {
                openWebView()
            }
        }
        requireView().findViewById<LinearLayout>(ViewIds.banner_layout).setVisibility(View.VISIBLE)
    }

    private fun openWebView() {
        // Starts WebViewActivity with an explicit intent and no extras.
        val intent: Intent = Intent(requireContext(), WebViewActivity::class.java)
        startActivity(intent)
    }

    /**
     * There are three cases. LoadedUiState hides both the subscription item and the banner.
     * Unsubscribed hides the item but shows the banner with its own texts. Every other
     * ConnectionState shows both.
     */
    private fun updateStateViews(state: ConnectionState) {
        when (state) {

            is LoadedUiState -> {
                hideSubscriptionMenu()
                hideBanner()
            }

            is Unsubscribed -> {
                hideSubscriptionMenu()
                showBanner(state)
            }

            else -> {
                showSubscriptionMenu()
                showBanner(state)
            }
        }
    }

    /**
     * Runs two separate synchronous transactions: first hide the current tab, then show the
     * target. When both arguments are the same fragment, as when restoreMenuState selects the tab
     * already in currentFragment, that fragment ends up shown.
     */
    private fun switchFragment(fragment: Fragment, current: Fragment) {
        childFragmentManager.beginTransaction()
            .hide(current)
            .commitNow() // Sử dụng commitNow()

        childFragmentManager.beginTransaction()
            .show(fragment)
            .commitNow() // Sử dụng commitNow()
    }

    /**
     * The removal is scheduled with commit, so the fragment is still attached when the caller's
     * next line runs.
     */
    private fun removeFragment(fragment: Fragment) {
        childFragmentManager.beginTransaction()
            .remove(fragment)
            .commit()
    }

    /**
     * Called from onViewCreated. After the view is recreated, the child FragmentManager can still
     * hold tab fragments from before. Those in the host container are removed first, so the new
     * instances do not stack on top of them.
     */
    fun setupFragments() {
        // Only fragments whose container id is the host container are selected; sub-screens in the
        // content container are kept.
        val staleFragments = childFragmentManager.fragments.filter { it.id == hostContainerId }
        if (staleFragments.isNotEmpty()) {
            val transaction = childFragmentManager.beginTransaction()
            staleFragments.forEach { transaction.remove(it) }
            // commitNow makes sure the removals are done before the adds below query the container
            // with findFragmentById.
            transaction.commitNow()
        }
        // The lateinit fields are rebound to new instances here, so earlier references from the
        // fields are dropped.
        homeFragment = HomeFragment()
        locationFragment = LocationListFragment()
        accountFragment = AccountFragment()
        settingsFragment = SettingsFragment()
        subscriptionsFragment = SubscriptionsFragment()

        // Each tab is added and then hidden, leaving all five attached but invisible. Home is
        // added last and becomes currentFragment.
        addFragmentIfNeeded(settingsFragment, hostContainerId)
        hideFragment(settingsFragment)
        addFragmentIfNeeded(accountFragment, hostContainerId)
        hideFragment(accountFragment)
        addFragmentIfNeeded(locationFragment, hostContainerId)
        hideFragment(locationFragment)
        addFragmentIfNeeded(subscriptionsFragment, hostContainerId)
        hideFragment(subscriptionsFragment)
        addFragmentIfNeeded(homeFragment, hostContainerId)
        hideFragment(homeFragment)
        // Home stays hidden at this point. It is shown only when restoreMenuState's select call
        // runs switchFragment, whose first step hides home again before the target is shown.
        currentFragment = homeFragment
    }

    override fun getLayoutId(): Int {
        return LayoutIds.fragment_main
    }

    /**
     * The five select methods follow one pattern, each with its own tab and focus target id. Each
     * highlights its item, switches fragments, and records the tab in currentFragment and the
     * companion currentMenu. It then rebuilds the vertical focus ring VPN, location, settings,
     * subscription, my account and back to VPN, and passes each menu item and the banner button to
     * FocusHelper.setFocusTarget with this tab's id.
     */
    override fun selectVpn() {
        updateMenuHighlight(MenuType.VPN)
        switchFragment(homeFragment, currentFragment)
        currentFragment = homeFragment
        // currentMenu lives in the companion object, so the choice outlives this fragment
        // instance. restoreMenuState and onChildFragmentClosed read it.
        currentMenu = MenuType.VPN
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_vpn_container),
            ViewIds.home_focus_target
        )
        // Location and VPN link to each other. VPN's up target is my account, the bottom of the
        // ring, so pressing up at the top wraps around.
        requireView().findViewById<LinearLayout>(ViewIds.menu_vpn_container).setNextFocusDownId(ViewIds.menu_location_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_vpn_container).setNextFocusUpId(ViewIds.menu_my_account_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_location_container).setNextFocusUpId(ViewIds.menu_vpn_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_location_container).setNextFocusDownId(ViewIds.menu_settings_container)
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_location_container),
            ViewIds.home_focus_target
        )
        requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setNextFocusUpId(ViewIds.menu_location_container)
        // Reads the subscription state once, at the moment the tab is selected. For LoadedUiState
        // the subscription item is GONE, so settings links down to my account; otherwise it links
        // to the subscription item.
        if (subscriptionsViewModel.subscriptionState.value is LoadedUiState) {
            requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setNextFocusDownId(ViewIds.menu_my_account_container)
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setNextFocusDownId(ViewIds.menu_subscription_container)
        }
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_settings_container),
            ViewIds.home_focus_target
        )
        // The subscription item's links are set whatever the state; they only come into use while
        // the item is visible.
        requireView().findViewById<LinearLayout>(ViewIds.menu_subscription_container).setNextFocusUpId(ViewIds.menu_settings_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_subscription_container).setNextFocusDownId(ViewIds.menu_my_account_container)
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_subscription_container),
            ViewIds.home_focus_target
        )
        // Mirrors the settings link above: with LoadedUiState, my account points up past the
        // subscription item to settings.
        if (subscriptionsViewModel.subscriptionState.value is LoadedUiState) {
            requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setNextFocusUpId(ViewIds.menu_settings_container)
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setNextFocusUpId(ViewIds.menu_subscription_container)
        }
        // Down from my account wraps to the VPN item, which closes the ring.
        requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setNextFocusDownId(ViewIds.menu_vpn_container)
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_my_account_container),
            ViewIds.home_focus_target
        )

        // From the banner button, D-pad down goes to the home tab's focus target, and FocusHelper
        // is given the VPN menu item for the button.
        requireView().findViewById<TextView>(ViewIds.banner_button).nextFocusDownId = ViewIds.home_focus_target
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.banner_button),
            ViewIds.menu_vpn_container
        )
    }


    /**
     * Same wiring as selectVpn, with location_focus_target for the menu items, and with the
     * location item passed to FocusHelper for the banner button.
     */
    override fun selectLocation() {
        updateMenuHighlight(MenuType.LOCATION)
        switchFragment(locationFragment, currentFragment)
        currentFragment = locationFragment
        currentMenu = MenuType.LOCATION
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_vpn_container),
            ViewIds.location_focus_target
        )
        requireView().findViewById<LinearLayout>(ViewIds.menu_vpn_container).setNextFocusDownId(ViewIds.menu_location_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_vpn_container).setNextFocusUpId(ViewIds.menu_my_account_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_location_container).setNextFocusUpId(ViewIds.menu_vpn_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_location_container).setNextFocusDownId(ViewIds.menu_settings_container)
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_location_container),
            ViewIds.location_focus_target
        )
        requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setNextFocusUpId(ViewIds.menu_location_container)
        if (subscriptionsViewModel.subscriptionState.value is LoadedUiState) {
            requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setNextFocusDownId(ViewIds.menu_my_account_container)
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setNextFocusDownId(ViewIds.menu_subscription_container)
        }
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_settings_container),
            ViewIds.location_focus_target
        )
        requireView().findViewById<LinearLayout>(ViewIds.menu_subscription_container).setNextFocusUpId(ViewIds.menu_settings_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_subscription_container).setNextFocusDownId(ViewIds.menu_my_account_container)
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_subscription_container),
            ViewIds.location_focus_target
        )
        if (subscriptionsViewModel.subscriptionState.value is LoadedUiState) {
            requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setNextFocusUpId(ViewIds.menu_settings_container)
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setNextFocusUpId(ViewIds.menu_subscription_container)
        }
        requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setNextFocusDownId(ViewIds.menu_vpn_container)
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_my_account_container),
            ViewIds.location_focus_target
        )

        requireView().findViewById<TextView>(ViewIds.banner_button).nextFocusDownId = ViewIds.location_focus_target
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.banner_button),
            ViewIds.menu_location_container
        )
    }

    /**
     * Same wiring as selectVpn, with account_focus_target, and with the my account item passed to
     * FocusHelper for the banner button.
     */
    override fun selectAccountMenu() {
        updateMenuHighlight(MenuType.MY_ACCOUNT)
        switchFragment(accountFragment, currentFragment)
        currentFragment = accountFragment
        currentMenu = MenuType.MY_ACCOUNT
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_vpn_container),
            ViewIds.account_focus_target
        )
        requireView().findViewById<LinearLayout>(ViewIds.menu_vpn_container).setNextFocusDownId(ViewIds.menu_location_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_vpn_container).setNextFocusUpId(ViewIds.menu_my_account_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_location_container).setNextFocusUpId(ViewIds.menu_vpn_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_location_container).setNextFocusDownId(ViewIds.menu_settings_container)
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_location_container),
            ViewIds.account_focus_target
        )
        requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setNextFocusUpId(ViewIds.menu_location_container)
        if (subscriptionsViewModel.subscriptionState.value is LoadedUiState) {
            requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setNextFocusDownId(ViewIds.menu_my_account_container)
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setNextFocusDownId(ViewIds.menu_subscription_container)
        }
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_settings_container),
            ViewIds.account_focus_target
        )
        requireView().findViewById<LinearLayout>(ViewIds.menu_subscription_container).setNextFocusUpId(ViewIds.menu_settings_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_subscription_container).setNextFocusDownId(ViewIds.menu_my_account_container)
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_subscription_container),
            ViewIds.account_focus_target
        )
        if (subscriptionsViewModel.subscriptionState.value is LoadedUiState) {
            requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setNextFocusUpId(ViewIds.menu_settings_container)
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setNextFocusUpId(ViewIds.menu_subscription_container)
        }
        requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setNextFocusDownId(ViewIds.menu_vpn_container)
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_my_account_container),
            ViewIds.account_focus_target
        )

        requireView().findViewById<TextView>(ViewIds.banner_button).nextFocusDownId = ViewIds.account_focus_target
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.banner_button),
            ViewIds.menu_my_account_container
        )
    }

    /**
     * Same wiring as selectVpn, with subscription_focus_target. Example: from the home tab, home
     * is hidden, subscriptionsFragment is shown and currentMenu becomes SUBSCRIPTION, so a closing
     * sub-screen later returns focus to the subscription item.
     */
    override fun selectSubscription() {
        updateMenuHighlight(MenuType.SUBSCRIPTION)
        switchFragment(subscriptionsFragment, currentFragment)
        currentFragment = subscriptionsFragment
        currentMenu = MenuType.SUBSCRIPTION
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_vpn_container),
            ViewIds.subscription_focus_target
        )
        requireView().findViewById<LinearLayout>(ViewIds.menu_vpn_container).setNextFocusDownId(ViewIds.menu_location_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_vpn_container).setNextFocusUpId(ViewIds.menu_my_account_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_location_container).setNextFocusUpId(ViewIds.menu_vpn_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_location_container).setNextFocusDownId(ViewIds.menu_settings_container)
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_location_container),
            ViewIds.subscription_focus_target
        )
        requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setNextFocusUpId(ViewIds.menu_location_container)
        if (subscriptionsViewModel.subscriptionState.value is LoadedUiState) {
            requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setNextFocusDownId(ViewIds.menu_my_account_container)
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setNextFocusDownId(ViewIds.menu_subscription_container)
        }
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_settings_container),
            ViewIds.subscription_focus_target
        )
        requireView().findViewById<LinearLayout>(ViewIds.menu_subscription_container).setNextFocusUpId(ViewIds.menu_settings_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_subscription_container).setNextFocusDownId(ViewIds.menu_my_account_container)
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_subscription_container),
            ViewIds.subscription_focus_target
        )
        if (subscriptionsViewModel.subscriptionState.value is LoadedUiState) {
            requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setNextFocusUpId(ViewIds.menu_settings_container)
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setNextFocusUpId(ViewIds.menu_subscription_container)
        }
        requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setNextFocusDownId(ViewIds.menu_vpn_container)
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_my_account_container),
            ViewIds.subscription_focus_target
        )

        requireView().findViewById<TextView>(ViewIds.banner_button).nextFocusDownId = ViewIds.subscription_focus_target
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.banner_button),
            ViewIds.menu_subscription_container
        )
    }

    /**
     * Same wiring as selectVpn, with settings_focus_target, and with the settings item passed to
     * FocusHelper for the banner button.
     */
    override fun selectSettingsMenu() {
        updateMenuHighlight(MenuType.SETTINGS)
        switchFragment(settingsFragment, currentFragment)
        currentFragment = settingsFragment
        currentMenu = MenuType.SETTINGS
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_vpn_container),
            ViewIds.settings_focus_target
        )
        requireView().findViewById<LinearLayout>(ViewIds.menu_vpn_container).setNextFocusDownId(ViewIds.menu_location_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_vpn_container).setNextFocusUpId(ViewIds.menu_my_account_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_location_container).setNextFocusUpId(ViewIds.menu_vpn_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_location_container).setNextFocusDownId(ViewIds.menu_settings_container)
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_location_container),
            ViewIds.settings_focus_target
        )
        requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setNextFocusUpId(ViewIds.menu_location_container)
        if (subscriptionsViewModel.subscriptionState.value is LoadedUiState) {
            requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setNextFocusDownId(ViewIds.menu_my_account_container)
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setNextFocusDownId(ViewIds.menu_subscription_container)
        }
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_settings_container),
            ViewIds.settings_focus_target
        )
        requireView().findViewById<LinearLayout>(ViewIds.menu_subscription_container).setNextFocusUpId(ViewIds.menu_settings_container)
        requireView().findViewById<LinearLayout>(ViewIds.menu_subscription_container).setNextFocusDownId(ViewIds.menu_my_account_container)
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_subscription_container),
            ViewIds.settings_focus_target
        )
        if (subscriptionsViewModel.subscriptionState.value is LoadedUiState) {
            requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setNextFocusUpId(ViewIds.menu_settings_container)
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setNextFocusUpId(ViewIds.menu_subscription_container)
        }
        requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setNextFocusDownId(ViewIds.menu_vpn_container)
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.menu_my_account_container),
            ViewIds.settings_focus_target
        )

        requireView().findViewById<TextView>(ViewIds.banner_button).nextFocusDownId = ViewIds.settings_focus_target
        FocusHelper.setFocusTarget(
            requireView().findViewById<View>(ViewIds.banner_button),
            ViewIds.menu_settings_container
        )
    }


    /**
     * Expects setupMenuViews to have filled the maps; before that, the loop has no keys and
     * changes nothing. Each MenuData whose menuType equals the argument gets its underline shown,
     * its selected text colour and its selected icon. Every other entry gets the unselected look,
     * so with one entry per MenuType only the chosen item looks selected.
     */
    fun updateMenuHighlight(menuType: MenuType) {

        menuTextViewMap.keys.forEach { key ->

            if (menuType == key.menuType) {
                run<Unit> {
                    menuLineMap[key]?.visibility = View.VISIBLE
                    menuTextViewMap[key]?.applyTextColor(key.textSelectColor)
                    menuIconMap[key]?.setImageResource(key.iconSelect)
                }
            } else {

                run<Unit> {
                    menuLineMap[key]?.visibility = View.GONE
                    menuTextViewMap[key]?.applyTextColor(key.textUnselectColor)
                    menuIconMap[key]?.setImageResource(key.iconUnselect)
                }
            }
        }
    }

    /**
     * Builds the MenuData for each MenuType through ItemTabs.factory and maps each entry to its
     * text, icon and underline views. The !! on each lookup throws NullPointerException if the
     * factory map lacks one of the five types.
     */
    fun setupMenuViews() {

        val menuData: HashMap<MenuType, MenuData> = ItemTabs.factory.create()
        menuTextViewMap[menuData[MenuType.VPN]!!] = requireView().findViewById(ViewIds.menu_vpn)
        menuTextViewMap[menuData[MenuType.LOCATION]!!] = requireView().findViewById(ViewIds.menu_location)
        menuTextViewMap[menuData[MenuType.MY_ACCOUNT]!!] = requireView().findViewById(ViewIds.menu_my_account)
        menuTextViewMap[menuData[MenuType.SETTINGS]!!] = requireView().findViewById(ViewIds.menu_settings)
        menuTextViewMap[menuData[MenuType.SUBSCRIPTION]!!] = requireView().findViewById(ViewIds.menu_subscription)

        menuIconMap[menuData[MenuType.VPN]!!] = requireView().findViewById(ViewIds.menu_vpn_icon)
        menuIconMap[menuData[MenuType.LOCATION]!!] = requireView().findViewById(ViewIds.menu_location_icon)
        menuIconMap[menuData[MenuType.MY_ACCOUNT]!!] = requireView().findViewById(ViewIds.menu_my_account_icon)
        menuIconMap[menuData[MenuType.SETTINGS]!!] = requireView().findViewById(ViewIds.menu_settings_icon)
        menuIconMap[menuData[MenuType.SUBSCRIPTION]!!] = requireView().findViewById(ViewIds.menu_subscription_icon)

        menuLineMap[menuData[MenuType.VPN]!!] = requireView().findViewById(ViewIds.menu_vpn_line)
        menuLineMap[menuData[MenuType.LOCATION]!!] = requireView().findViewById(ViewIds.menu_location_line)
        menuLineMap[menuData[MenuType.MY_ACCOUNT]!!] = requireView().findViewById(ViewIds.menu_my_account_line)
        menuLineMap[menuData[MenuType.SETTINGS]!!] = requireView().findViewById(ViewIds.menu_settings_line)
        menuLineMap[menuData[MenuType.SUBSCRIPTION]!!] = requireView().findViewById(ViewIds.menu_subscription_line)
        // Fills the version label with the version from AppUtilsProvider, formatted through the
        // version_format string.
        requireView().findViewById<TextView>(ViewIds.version_text).text =
            getString(ProtocolLabels.version_format, appUtilsProvider.getVersion())
    }

    /**
     * Each open method stacks a new instance of a settings sub-screen over the content container.
     * addFragmentIfNeeded drops the new instance when that same screen is already the one found
     * there. Closing a sub-screen goes through onChildFragmentClosed.
     */
    override fun openAutoConnect() {
        addFragmentIfNeeded(ChangeAutoConnectFragment(), contentContainerId)
    }

    override fun openAlreTia() {
        addFragmentIfNeeded(ChangeAlreTiaFragment(), contentContainerId)
    }

    override fun openProtocol() {
        addFragmentIfNeeded(ChangeProtocolFragment(), contentContainerId)
    }

    override fun openLanguage() {
        addFragmentIfNeeded(ChangeLanguageFragment(), contentContainerId)
    }

    /**
     * The base setupViews runs first. Clicking a menu item calls the matching select method, and
     * the banner button opens the subscription tab until showBanner replaces its listener for the
     * Unsubscribed state.
     */
    override fun setupViews() {
        super.setupViews()
        requireView().findViewById<LinearLayout>(ViewIds.menu_vpn_container).setOnClickListener {
            selectVpn()
        }

        requireView().findViewById<LinearLayout>(ViewIds.menu_location_container).setOnClickListener {
            selectLocation()
        }

        requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).setOnClickListener {
            selectAccountMenu()
        }

        requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).setOnClickListener {
            selectSettingsMenu()
        }
        requireView().findViewById<LinearLayout>(ViewIds.menu_subscription_container).setOnClickListener {
            selectSubscription()
        }
        requireView().findViewById<TextView>(ViewIds.banner_button).setOnClickListener {
            selectSubscription()
        }
    }

    /**
     * Removes all five tab fragments in one scheduled transaction. The fields still reference
     * them, but they stay detached until setupFragments adds new instances.
     */
    override fun hideAllFragments() {
        childFragmentManager.beginTransaction()
            .remove(homeFragment)
            .remove(settingsFragment)
            .remove(locationFragment)
            .remove(accountFragment)
            .remove(subscriptionsFragment)
            .commit()
    }

    override fun focusVpnMenu() {
        requireView().findViewById<LinearLayout>(ViewIds.menu_vpn_container).requestFocus()
    }

    /**
     * Called when a sub-screen closes. The fragment is removed with a scheduled commit, and focus
     * goes back to the menu item of the tab in currentMenu; for example, with SETTINGS, the
     * settings item gets focus.
     */
    override fun onChildFragmentClosed(fragment: Fragment) {
        removeFragment(fragment)

        when (currentMenu) {
            MenuType.VPN -> {
                requireView().findViewById<LinearLayout>(ViewIds.menu_vpn_container).requestFocus()
            }

            MenuType.LOCATION -> {
                requireView().findViewById<LinearLayout>(ViewIds.menu_location_container).requestFocus()
            }

            MenuType.MY_ACCOUNT -> {
                requireView().findViewById<LinearLayout>(ViewIds.menu_my_account_container).requestFocus()
            }

            MenuType.SUBSCRIPTION -> {
                requireView().findViewById<LinearLayout>(ViewIds.menu_subscription_container).requestFocus()
            }

            MenuType.SETTINGS -> {
                requireView().findViewById<LinearLayout>(ViewIds.menu_settings_container).requestFocus()
            }
        }
    }

    /**
     * The order matters. The select method that restoreMenuState calls uses the maps from
     * setupMenuViews and the fragments and currentFragment from setupFragments.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupMenuViews()
        setupFragments()
        restoreMenuState()
    }

    /**
     * Re-applies the saved tab after the view is created; with the default VPN, this shows home.
     */
    private fun restoreMenuState() {
        when (currentMenu) {
            MenuType.VPN -> selectVpn()
            MenuType.LOCATION -> selectLocation()
            MenuType.MY_ACCOUNT -> selectAccountMenu()
            MenuType.SUBSCRIPTION -> selectSubscription()
            MenuType.SETTINGS -> selectSettingsMenu()
        }
    }

    /**
     * currentMenu is process-wide and is not written to the saved-state Bundle. It survives view
     * and fragment recreation but starts at VPN in a new process.
     */
    companion object {
        var currentMenu = MenuType.VPN
    }

    /**
     * launchWhenStarted suspends the collector while the fragment's lifecycle is below STARTED.
     * Each emitted state then updates the subscription item, the banner and the focus links around
     * them.
     */
    override fun observeViewModel() {
        super.observeViewModel()
        lifecycleScope.launchWhenStarted {
            // lifecycleScope runs on the main dispatcher, so updateStateViews can change views
            // directly from this collector.
            subscriptionsViewModel.subscriptionState.collect {
                updateStateViews(it)
            }
        }
    }
}
