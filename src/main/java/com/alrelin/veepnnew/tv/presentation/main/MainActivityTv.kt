/*
 * Runs the TV main screen: a side menu with five sections, a content container that shows one
 * section fragment at a time, and a separate container for settings dialogs. onCreate maps each
 * MenuItem to its text, icon and underline views. It then creates the five section fragments and
 * opens the section stored in the companion's currentMenuType. Each open method highlights its
 * menu entry, swaps currentFragment for its own fragment, records both, and rewires D-pad focus so
 * Right leads into that section's content. The observed account state shows or hides the
 * subscription entry and banner, and reroutes vertical focus around the hidden entry.
 */
package com.alrelin.veepnnew.tv.presentation.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alrelin.veepnnew.domain.global.models.AccountStatus
import com.alrelin.veepnnew.domain.global.models.PremiumAccount
import com.alrelin.veepnnew.presentation.subscriptions.SubscriptionsFragment
import com.alrelin.veepnnew.tv.menu.data.MenuData
import com.alrelin.veepnnew.tv.menu.model.MenuItem
import com.alrelin.veepnnew.tv.menu.type.MenuType
import com.alrelin.veepnnew.tv.presentation.account.AccountFragment
import com.alrelin.veepnnew.tv.presentation.base.BaseActivity
import com.alrelin.veepnnew.tv.presentation.base.BaseFragment
import com.alrelin.veepnnew.tv.presentation.location.LocationFragment
import com.alrelin.veepnnew.tv.presentation.settings.FirstSettingsFragment
import com.alrelin.veepnnew.tv.presentation.settings.FourthSettingsFragment
import com.alrelin.veepnnew.tv.presentation.settings.SecondSettingsFragment
import com.alrelin.veepnnew.tv.presentation.settings.SettingsFragment
import com.alrelin.veepnnew.tv.presentation.settings.ThirdSettingsFragment
import com.ralvidor.connect.R
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.h

class MainActivityTv : BaseActivity(), MainCommander {
    /**
     * Keyed by the MenuItem objects from MenuData. The keys of this map drive the loop in
     * updateMenuSelection, so an item missing here is never highlighted or cleared.
     */
    private val menuTextViewMap = HashMap<MenuItem, TextView>()
    /**
     * Underline and icon views for the same keys. updateMenuSelection looks them up with ?., so an
     * item with no entry in these two maps is skipped without error.
     */
    private val menuLineMap = HashMap<MenuItem, ImageView>()
    private val menuIconMap = HashMap<MenuItem, ImageView>()

    private lateinit var homeFragment: HomeFragment
    private lateinit var locationFragment: LocationFragment
    private lateinit var accountFragment: AccountFragment
    private lateinit var settingsFragment: SettingsFragment
    private lateinit var subscriptionsFragment: SubscriptionsFragment
    /**
     * The fragment currently shown in the content container. Every open method passes it to
     * switchFragment as the one to remove before replacing it, so it must be set before any open
     * call; initFragments sets it.
     */
    private lateinit var currentFragment: BaseFragment

    override fun getLayoutResId() = R.layout.activity_main

    /**
     * Order matters here. The menu maps are filled first so that the highlight in openCurrentMenu
     * has views to change. Fragments are created before openCurrentMenu because switchFragment
     * reads the lateinit currentFragment, which throws if it is unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initMenuViews()
        initFragments()
        openCurrentMenu()
    }

    override fun observeMenuState() {
        super.observeMenuState()
        // Every emitted AccountStatus reaches updateState, so menu visibility and focus links
        // follow account changes for as long as the activity observes.
        vpnViewModel.accountState.observe(this) { updateState(it) }
    }

    private fun updateState(state: AccountStatus) {
        // Only PremiumAccount hides the subscription entry and banner; any other status shows
        // them.
        when (state) {
            is PremiumAccount -> {
                hideSubscriptionMenu()
                hideBanner()
            }
            else -> {
                showSubscriptionMenu()
                showBanner()
            }
        }
    }

    private fun showBanner() {
        banner.visibility = View.VISIBLE
    }

    private fun hideBanner() {
        banner.visibility = View.GONE
    }

    private fun showSubscriptionMenu() {
        // Puts the subscription entry back into the vertical focus chain. Pressing Down from
        // settings goes to subscription and then to my account, and Up reverses that path.
        menu_my_account_container.nextFocusUpId = R.id.menu_subscription_container
        menu_settings_container.nextFocusDownId = R.id.menu_subscription_container
        menu_subscription_container.visibility = View.VISIBLE
        menu_subscription_container.nextFocusUpId = R.id.menu_settings_container
        menu_subscription_container.nextFocusDownId = R.id.menu_my_account_container
    }

    private fun hideSubscriptionMenu() {
        // Links settings and my account to each other directly, skipping the hidden entry. The
        // subscription entry keeps its own links, but it is GONE, so they are not reached.
        menu_my_account_container.nextFocusUpId = R.id.menu_settings_container
        menu_settings_container.nextFocusDownId = R.id.menu_my_account_container
        menu_subscription_container.visibility = View.GONE
    }

    private fun openCurrentMenu() {
        // currentMenuType lives in the companion, so if the activity is recreated in the same
        // process, this reopens the last chosen section rather than VPN.
        when (currentMenuType) {
            MenuType.VPN -> openVpn()
            MenuType.SETTINGS -> openSettings()
            MenuType.MY_ACCOUNT -> openAccount()
            MenuType.LOCATION -> openLocation()
            MenuType.SUBSCRIPTION -> openSubscription()
        }
    }

    /**
     * Each fragment goes through showFragmentInContainer and then detachFragment in the content
     * container. homeFragment goes last and becomes currentFragment, which openCurrentMenu then
     * hands to switchFragment as the fragment to remove.
     */
    fun initFragments() {
        homeFragment = HomeFragment()
        locationFragment = LocationFragment()
        accountFragment = AccountFragment()
        settingsFragment = SettingsFragment()
        subscriptionsFragment = SubscriptionsFragment()

        showFragmentInContainer(settingsFragment, getFragmentContainerId())
        detachFragment(settingsFragment)

        showFragmentInContainer(accountFragment, getFragmentContainerId())
        detachFragment(accountFragment)

        showFragmentInContainer(locationFragment, getFragmentContainerId())
        detachFragment(locationFragment)

        showFragmentInContainer(subscriptionsFragment, getFragmentContainerId())
        detachFragment(subscriptionsFragment)

        showFragmentInContainer(homeFragment, getFragmentContainerId())
        detachFragment(homeFragment)
        currentFragment = homeFragment
    }

    fun initMenuViews() {
        // Each !! throws a NullPointerException if MenuData has no item for that MenuType, so all
        // five types must be present.
        val menuData = MenuData.menuItems()

        val vpnMenu = menuData[MenuType.VPN]!!
        menuTextViewMap[vpnMenu] = menu_vpn
        val locationMenu = menuData[MenuType.LOCATION]!!
        menuTextViewMap[locationMenu] = menu_location
        val myAccountMenu = menuData[MenuType.MY_ACCOUNT]!!
        menuTextViewMap[myAccountMenu] = menu_my_account
        val settingsMenu = menuData[MenuType.SETTINGS]!!
        menuTextViewMap[settingsMenu] = menu_settings
        val subscriptionMenu = menuData[MenuType.SUBSCRIPTION]!!
        menuTextViewMap[subscriptionMenu] = menu_subscription

        menuIconMap[vpnMenu] = menu_vpn_icon
        menuIconMap[locationMenu] = menu_location_icon
        menuIconMap[myAccountMenu] = menu_my_account_icon
        menuIconMap[settingsMenu] = menu_settings_icon
        menuIconMap[subscriptionMenu] = menu_subscription_icon

        menuLineMap[vpnMenu] = menu_vpn_line
        menuLineMap[locationMenu] = menu_location_line
        menuLineMap[myAccountMenu] = menu_my_account_line
        menuLineMap[settingsMenu] = menu_settings_line
        menuLineMap[subscriptionMenu] = menu_subscription_line

        // The version text is a fixed string passed as the format argument of about_version; it is
        // not read from the build.
        menu_version.text = getString(R.string.about_version, "2.7.2")
    }

    /**
     * Clicking a menu container opens its section. The banner button opens the same subscription
     * section as its menu entry.
     */
    override fun setupClickListeners() {
        super.setupClickListeners()

        menu_vpn_container.setOnClickListener {
            openVpn()
        }
        menu_location_container.setOnClickListener {
            openLocation()
        }
        menu_my_account_container.setOnClickListener {
            openAccount()
        }
        menu_settings_container.setOnClickListener {
            openSettings()
        }
        menu_subscription_container.setOnClickListener {
            openSubscription()
        }
        banner_button.setOnClickListener {
            openSubscription()
        }
    }

    fun updateMenuSelection(menuType: MenuType) {
        // Walks every key of menuTextViewMap. Entries whose menuType matches get the selected
        // underline, colour and icon; all others get the unselected ones. For example, LOCATION
        // shows only the location underline and resets the other four entries.
        menuTextViewMap.forEach {
            if (menuType == it.key.menuType) {
                menuLineMap[it.key]?.visibility = View.VISIBLE
                // The view and the item's selectedTextColor are passed to h.b; the else branch
                // passes unselectedTextColor in the same way.
                menuTextViewMap[it.key]?.let { view -> h.b(view, it.key.selectedTextColor) }
                menuIconMap[it.key]?.setImageResource(it.key.selectedIcon)
            } else {
                menuLineMap[it.key]?.visibility = View.GONE
                menuTextViewMap[it.key]?.let { view -> h.b(view, it.key.unselectedTextColor) }
                menuIconMap[it.key]?.setImageResource(it.key.unselectedIcon)
            }
        }
    }

    /**
     * Follows the same steps as the other open methods: highlight, swap fragments, record the
     * section, then link every menu container's Right to year_price in the subscriptions content.
     */
    override fun openSubscription() {
        updateMenuSelection(MenuType.SUBSCRIPTION)
        switchFragment(subscriptionsFragment, currentFragment)
        currentFragment = subscriptionsFragment
        currentMenuType = MenuType.SUBSCRIPTION

        // The vertical links form a loop: VPN, location, settings, subscription, my account, then
        // back to VPN. The subscription step is included only when the account state at call time
        // is not PremiumAccount.
        menu_vpn_container.nextFocusRightId = R.id.year_price
        menu_vpn_container.nextFocusDownId = R.id.menu_location_container
        menu_vpn_container.nextFocusUpId = R.id.menu_my_account_container

        menu_location_container.nextFocusUpId = R.id.menu_vpn_container
        menu_location_container.nextFocusDownId = R.id.menu_settings_container
        menu_location_container.nextFocusRightId = R.id.year_price

        menu_settings_container.nextFocusUpId = R.id.menu_location_container
        // accountState.value is read once here. If it is null or any non-premium status, Down goes
        // to the subscription entry; later changes are handled by updateState.
        menu_settings_container.nextFocusDownId =
            if (vpnViewModel.accountState.value is PremiumAccount)
                R.id.menu_my_account_container else R.id.menu_subscription_container
        menu_settings_container.nextFocusRightId = R.id.year_price

        menu_subscription_container.nextFocusUpId = R.id.menu_settings_container
        menu_subscription_container.nextFocusDownId = R.id.menu_my_account_container
        menu_subscription_container.nextFocusRightId = R.id.year_price

        menu_my_account_container.nextFocusUpId =
            if (vpnViewModel.accountState.value is PremiumAccount)
                R.id.menu_settings_container else R.id.menu_subscription_container
        menu_my_account_container.nextFocusDownId = R.id.menu_vpn_container
        menu_my_account_container.nextFocusRightId = R.id.year_price

        // The banner's Left returns to this section's menu entry, and its Down enters the section
        // content.
        banner_button.nextFocusDownId = R.id.year_price
        banner_button.nextFocusLeftId = R.id.menu_subscription_container
    }

    /**
     * Right from any menu entry goes to change_protocol in the settings content.
     */
    fun openSettings() {
        updateMenuSelection(MenuType.SETTINGS)
        switchFragment(settingsFragment, currentFragment)
        currentFragment = settingsFragment
        currentMenuType = MenuType.SETTINGS

        menu_vpn_container.nextFocusRightId = R.id.change_protocol
        menu_vpn_container.nextFocusDownId = R.id.menu_location_container
        menu_vpn_container.nextFocusUpId = R.id.menu_my_account_container

        menu_location_container.nextFocusUpId = R.id.menu_vpn_container
        menu_location_container.nextFocusDownId = R.id.menu_settings_container
        menu_location_container.nextFocusRightId = R.id.change_protocol

        menu_settings_container.nextFocusUpId = R.id.menu_location_container
        menu_settings_container.nextFocusDownId =
            if (vpnViewModel.accountState.value is PremiumAccount)
                R.id.menu_my_account_container else R.id.menu_subscription_container
        menu_settings_container.nextFocusRightId = R.id.change_protocol

        menu_subscription_container.nextFocusUpId = R.id.menu_settings_container
        menu_subscription_container.nextFocusDownId = R.id.menu_my_account_container
        menu_subscription_container.nextFocusRightId = R.id.change_protocol

        menu_my_account_container.nextFocusUpId =
            if (vpnViewModel.accountState.value is PremiumAccount)
                R.id.menu_settings_container else R.id.menu_subscription_container
        menu_my_account_container.nextFocusDownId = R.id.menu_vpn_container
        menu_my_account_container.nextFocusRightId = R.id.change_protocol

        banner_button.nextFocusDownId = R.id.change_protocol
        banner_button.nextFocusLeftId = R.id.menu_settings_container
    }

    /**
     * Right from any menu entry and Down from the banner both go to
     * fragment_account_sign_out_text_view.
     */
    fun openAccount() {
        updateMenuSelection(MenuType.MY_ACCOUNT)
        switchFragment(accountFragment, currentFragment)
        currentFragment = accountFragment
        currentMenuType = MenuType.MY_ACCOUNT

        menu_vpn_container.nextFocusRightId = R.id.fragment_account_sign_out_text_view
        menu_vpn_container.nextFocusDownId = R.id.menu_location_container
        menu_vpn_container.nextFocusUpId = R.id.menu_my_account_container

        menu_location_container.nextFocusUpId = R.id.menu_vpn_container
        menu_location_container.nextFocusDownId = R.id.menu_settings_container
        menu_location_container.nextFocusRightId = R.id.fragment_account_sign_out_text_view

        menu_settings_container.nextFocusUpId = R.id.menu_location_container
        menu_settings_container.nextFocusDownId =
            if (vpnViewModel.accountState.value is PremiumAccount)
                R.id.menu_my_account_container else R.id.menu_subscription_container
        menu_settings_container.nextFocusRightId = R.id.fragment_account_sign_out_text_view

        menu_subscription_container.nextFocusUpId = R.id.menu_settings_container
        menu_subscription_container.nextFocusDownId = R.id.menu_my_account_container
        menu_subscription_container.nextFocusRightId = R.id.fragment_account_sign_out_text_view

        menu_my_account_container.nextFocusUpId =
            if (vpnViewModel.accountState.value is PremiumAccount)
                R.id.menu_settings_container else R.id.menu_subscription_container
        menu_my_account_container.nextFocusDownId = R.id.menu_vpn_container
        menu_my_account_container.nextFocusRightId = R.id.fragment_account_sign_out_text_view

        banner_button.nextFocusDownId = R.id.fragment_account_sign_out_text_view
        banner_button.nextFocusLeftId = R.id.menu_my_account_container
    }

    /**
     * Right from the menu goes to location_list, while the banner's Down goes to containerLocation
     * instead.
     */
    override fun openLocation() {
        updateMenuSelection(MenuType.LOCATION)
        switchFragment(locationFragment, currentFragment)
        currentFragment = locationFragment
        currentMenuType = MenuType.LOCATION

        menu_vpn_container.nextFocusRightId = R.id.location_list
        menu_vpn_container.nextFocusDownId = R.id.menu_location_container
        menu_vpn_container.nextFocusUpId = R.id.menu_my_account_container

        menu_location_container.nextFocusUpId = R.id.menu_vpn_container
        menu_location_container.nextFocusDownId = R.id.menu_settings_container
        menu_location_container.nextFocusRightId = R.id.location_list

        menu_settings_container.nextFocusUpId = R.id.menu_location_container
        menu_settings_container.nextFocusDownId =
            if (vpnViewModel.accountState.value is PremiumAccount)
                R.id.menu_my_account_container else R.id.menu_subscription_container
        menu_settings_container.nextFocusRightId = R.id.location_list

        menu_subscription_container.nextFocusUpId = R.id.menu_settings_container
        menu_subscription_container.nextFocusDownId = R.id.menu_my_account_container
        menu_subscription_container.nextFocusRightId = R.id.location_list

        menu_my_account_container.nextFocusUpId =
            if (vpnViewModel.accountState.value is PremiumAccount)
                R.id.menu_settings_container else R.id.menu_subscription_container
        menu_my_account_container.nextFocusDownId = R.id.menu_vpn_container
        menu_my_account_container.nextFocusRightId = R.id.location_list

        banner_button.nextFocusDownId = R.id.containerLocation
        banner_button.nextFocusLeftId = R.id.menu_location_container
    }

    /**
     * Always focuses the VPN entry, whichever section is open.
     */
    override fun focusMenu() {
        menu_vpn_container.requestFocus()
    }

    /**
     * Right goes to vpnButton. At startup with currentMenuType still VPN, openCurrentMenu calls
     * this while currentFragment is homeFragment, so switchFragment receives homeFragment as both
     * arguments.
     */
    override fun openVpn() {
        updateMenuSelection(MenuType.VPN)
        switchFragment(homeFragment, currentFragment)
        currentFragment = homeFragment
        currentMenuType = MenuType.VPN

        menu_vpn_container.nextFocusRightId = R.id.vpnButton
        menu_vpn_container.nextFocusDownId = R.id.menu_location_container
        menu_vpn_container.nextFocusUpId = R.id.menu_my_account_container

        menu_location_container.nextFocusUpId = R.id.menu_vpn_container
        menu_location_container.nextFocusDownId = R.id.menu_settings_container
        menu_location_container.nextFocusRightId = R.id.vpnButton

        menu_settings_container.nextFocusUpId = R.id.menu_location_container
        menu_settings_container.nextFocusDownId =
            if (vpnViewModel.accountState.value is PremiumAccount)
                R.id.menu_my_account_container else R.id.menu_subscription_container
        menu_settings_container.nextFocusRightId = R.id.vpnButton

        menu_subscription_container.nextFocusUpId = R.id.menu_settings_container
        menu_subscription_container.nextFocusDownId = R.id.menu_my_account_container
        menu_subscription_container.nextFocusRightId = R.id.vpnButton

        menu_my_account_container.nextFocusUpId =
            if (vpnViewModel.accountState.value is PremiumAccount)
                R.id.menu_settings_container else R.id.menu_subscription_container
        menu_my_account_container.nextFocusDownId = R.id.menu_vpn_container
        menu_my_account_container.nextFocusRightId = R.id.vpnButton

        banner_button.nextFocusDownId = R.id.vpnButton
        banner_button.nextFocusLeftId = R.id.menu_vpn_container
    }

    /**
     * Runs a single transaction that calls b on the fragment and ends with b(). initFragments runs
     * this right after each showFragmentInContainer.
     */
    private fun detachFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .b(fragment)
            .b()
    }

    /**
     * Runs two separate transactions in a fixed order: first b on fragmentToRemove, then c on
     * fragment. When both arguments are the same fragment, as when the open section is chosen
     * again, both steps run on it in that order.
     */
    private fun switchFragment(fragment: Fragment, fragmentToRemove: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .b(fragmentToRemove)
            .b()
        supportFragmentManager
            .beginTransaction()
            .c(fragment)
            .b()
    }

    private fun showFragmentInContainer(fragment: Fragment, containerId: Int) {
        // Classes are compared, not instances. So a show*SettingsDialog call whose dialog class is
        // already reported for that container discards its new instance. A different class, or an
        // empty container, goes on to the transaction below.
        var f = supportFragmentManager.findFragmentById(containerId)

        // Skip when a fragment of the same class already sits in the container
        if (f != null && f.javaClass.simpleName == fragment.javaClass.simpleName) {
            return
        }

        supportFragmentManager.beginTransaction()
            .a(containerId, fragment)
            .c()
    }

    /**
     * Used by onFragmentSelected. Runs one transaction that calls a on the given fragment and ends
     * with c().
     */
    private fun attachFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .a(fragment)
            .c()
    }

    /**
     * Each of the four dialog methods builds a fresh fragment and routes it through
     * showFragmentInContainer with the dialog container id, so the content container is not part
     * of the call.
     */
    override fun showFirstSettingsDialog() {
        val dialog = FirstSettingsFragment()
        showFragmentInContainer(dialog, getDialogContainerId())
    }

    override fun showSecondSettingsDialog() {
        val dialog = SecondSettingsFragment()
        showFragmentInContainer(dialog, getDialogContainerId())
    }

    override fun showThirdSettingsDialog() {
        val dialog = ThirdSettingsFragment()
        showFragmentInContainer(dialog, getDialogContainerId())
    }

    override fun showFourthSettingsDialog() {
        val dialog = FourthSettingsFragment()
        showFragmentInContainer(dialog, getDialogContainerId())
    }

    /**
     * After the transaction, focus goes back to the menu entry for currentMenuType. For example,
     * LOCATION focuses menu_location_container.
     */
    override fun onFragmentSelected(fragment: Fragment) {
        attachFragment(fragment)

        when (currentMenuType) {
            MenuType.VPN -> menu_vpn_container.requestFocus()
            MenuType.SETTINGS -> menu_settings_container.requestFocus()
            MenuType.MY_ACCOUNT -> menu_my_account_container.requestFocus()
            MenuType.LOCATION -> menu_location_container.requestFocus()
            MenuType.SUBSCRIPTION -> menu_subscription_container.requestFocus()
        }
    }

    /**
     * Runs one transaction that applies a to each of the five section fragments in turn and ends
     * with c(). No dialog fragment is included.
     */
    override fun detachAllFragments() {
        supportFragmentManager
            .beginTransaction()
            .a(homeFragment)
            .a(settingsFragment)
            .a(locationFragment)
            .a(accountFragment)
            .a(subscriptionsFragment)
            .c()
    }

    /**
     * Section fragments and settings dialogs use these two separate container ids.
     */
    private fun getFragmentContainerId(): Int {
        return R.id.container_fragment
    }

    private fun getDialogContainerId(): Int {
        return R.id.container_dialog_fragment
    }

    /**
     * currentMenuType is written by every open method and read by openCurrentMenu and
     * onFragmentSelected. It starts as VPN whenever the class is loaded in a new process.
     */
    companion object {
        // Selected menu section, shared by all instances of the activity
        var currentMenuType: MenuType = MenuType.VPN
    }
}
