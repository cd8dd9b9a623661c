/*
 * Hosts a TV side menu with five entries and switches the page beside it among four child
 * fragments that stay added in one container. onViewCreated binds each entry's label, icon and
 * indicator views into maps keyed by MenuData and adds the four pages hidden. Once the view is
 * started, it shows the page named by the shared currentMenuType. Each show method highlights one
 * entry, hides the current page, shows the target and rewires D-pad focus between the entries and
 * that page's content. Subscription events flow through CodeCollector into connectionState and
 * updateMenuForState, which show or hide the subscription entry and the banner; the show methods
 * read connectionState to decide whether focus skips the hidden entry.
 */
package com.main.tv.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import account.AccountViewModel
import app.task.AccountGateway
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import app.core.BaseDialogFragment
import app.locale.LocaleUtils
import app.dialogs.BaseDialogFragment as AppDialog
import app.core.HomeFragment
import app.core.HostNavigator
import com.ralvidor.connect.R
import com.main.tv.account.AccountFragment
import com.main.tv.data.enums.MenuType
import com.main.tv.databinding.FragmentMainBinding
import com.main.tv.webview.WebViewActivity
import auth2.Code
import auth2.FiveUnits
import auth2.FourUnits
import auth2.OneUnit
import auth2.SevenUnits
import auth2.ThirteenUnits
import app.ui.viewext.setNextFocusStart as setSideFocus
import app.ui.viewext.setTextColorRes as setTextStyle
import kotlinx.coroutines.flow.FlowCollector
import app.locations2.LocationFragment
import location3.LocationTypes
import app.tv.menu.MenuData
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.ralvidor.connect.R as ResR
import app.protocol.AlreTiaFragment as SplitTunnelingFragment
import app.protocol.ChangeProtocolFragment as ProtocolFragment
import app.protocol.SettingsFragment
import settings.ChangeLanguageFragment
import app.vpn.ui.OutOfSlotsViewModel as MainViewModel
import by.kirich1409.viewbindingdelegate.viewBinding

/**
 * Implements HostNavigator, so child pages call back into openLocations, openPurchase,
 * openProtocol, navigateBack, close and onConnecting, and this host owns every page switch and the
 * focus return.
 */
class MainFragment : BaseDialogFragment(R.layout.fragment_main_menu_tv), HostNavigator {

    /**
     * Binds FragmentMainBinding to this fragment's view, so it is read only while that view
     * exists, from onViewCreated onward.
     */
    private val viewBinding by viewBinding(FragmentMainBinding::bind)
    /**
     * Starts as OneUnit until the first subscription event arrives. The show methods test it for
     * SevenUnits or ThirteenUnits: in those states, Settings down and MyAccount up skip the
     * subscription entry, which updateMenuForState has hidden.
     */
    private var connectionState: Code = OneUnit()
    /**
     * These four pages and currentFragment are assigned only in initFragments; reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var homeFragment: HomeFragment
    private lateinit var locationFragment: LocationFragment
    private lateinit var accountFragment: AccountFragment
    private lateinit var settingsFragment: SettingsFragment
    /**
     * The page now shown in the initial container; swapFragments hides it before showing the next
     * one, and currentPlacement derives its placement string from its class.
     */
    private lateinit var currentFragment: BaseDialogFragment

    /**
     * Filled by bindMenuViews. highlightMenu iterates only these keys, so a MenuData missing here
     * is never updated in containers or icons either.
     */
    private val labels: HashMap<MenuData, View> = hashMapOf()
    /**
     * Holds each entry's indicator view; highlightMenu casts the values with as ImageView?, so
     * every value put here must be an ImageView.
     */
    private val containers: HashMap<MenuData, View> = hashMapOf()
    private val icons: HashMap<MenuData, View> = hashMapOf()
    /**
     * Supplies the account name flow that bindMenuViews shows in accountInfo.
     */
    private val accountManager: AccountGateway by inject()
    /**
     * Scoped to the activity, so its subscriptionEvents flow is shared with other fragments of the
     * same activity.
     */
    private val subscriptionViewModel: AccountViewModel by activityViewModel()
    /**
     * Scoped to this fragment; receives the click, shown and answer notifications and the
     * refreshSlots request.
     */
    private val mainViewModel: MainViewModel by viewModel()

    /**
     * Only removes the given fragment with an asynchronous commit; nothing is added in its place.
     * navigateBack uses it to drop an overlay page.
     */
    private fun replaceFragment(fragment: Fragment) {
        childFragmentManager.beginTransaction().remove(fragment).commit()
    }

    /**
     * Moves focus to the VPN entry.
     */
    override fun onConnecting() {
        viewBinding.menuVpnContainer.requestFocus()
    }

    /**
     * Each open adds a fresh overlay to the content container; addFragmentIfNeeded drops an older
     * instance of the same class there, so repeated opens do not stack copies.
     */
    override fun openAlreTia() {
        addFragmentIfNeeded(SplitTunnelingFragment(), contentContainerId)
    }

    override fun openLanguage() {
        addFragmentIfNeeded(ChangeLanguageFragment(), contentContainerId)
    }

    override fun openProtocol() {
        addFragmentIfNeeded(ProtocolFragment(), contentContainerId)
    }

    /**
     * Removes the overlay, then returns focus to the entry of currentMenuType; for example, after
     * an overlay opened from settings, the settings entry takes focus again.
     */
    override fun navigateBack(fragment: Fragment) {
        replaceFragment(fragment)
        when (currentMenuType) {
            MenuType.VPN -> viewBinding.menuVpnContainer.requestFocus()
            MenuType.SETTINGS -> viewBinding.menuSettingsContainer.requestFocus()
            MenuType.MY_ACCOUNT -> viewBinding.menuMyAccountContainer.requestFocus()
            MenuType.LOCATION -> viewBinding.menuLocationContainer.requestFocus()
            MenuType.SUBSCRIPTION -> viewBinding.menuSubscriptionContainer.requestFocus()
        }
    }

    /**
     * Passes the default empty placement to showHome, so leaving the subscription menu this way is
     * reported as an interruption.
     */
    override fun close() {
        showHome()
    }

    /**
     * Removes all four pages in one transaction; the lateinit fields still reference them
     * afterwards.
     */
    fun removeMenuFragments() {
        childFragmentManager.beginTransaction()
            .remove(homeFragment)
            .remove(settingsFragment)
            .remove(locationFragment)
            .remove(accountFragment)
            .commit()
    }

    /**
     * Selects entries by comparing each key's menuType. Every match gets its indicator visible,
     * the selected text color and the selected icon; all other entries get the unselected look.
     * For example, highlightMenu(SETTINGS) shows only the settings indicator and hides the other
     * four.
     */
    fun highlightMenu(menuType: MenuType) {
        labels.keys.forEach { label ->
            if (menuType == label.menuType) {
                (containers[label] as ImageView?)?.run {
                    visibility = View.VISIBLE
                }

                (labels[label] as TextView?)?.run {
                    // setTextStyle is the imported alias of setTextColorRes, so textSelectColor is
                    // passed as a color resource id.
                    setTextStyle(
                        label.textSelectColor
                    )
                }
                (icons[label] as ImageView?)?.run {
                    // iconSelect and iconUnselect are drawable resource ids taken from the same
                    // MenuData key.
                    setImageResource(label.iconSelect)
                }

            } else {
                (containers[label] as ImageView?)?.run {
                    visibility = View.GONE
                }
                (labels[label] as TextView?)?.run {
                    setTextStyle(label.textUnselectColor)
                }

                (icons[label] as ImageView?)?.run {
                    setImageResource(label.iconUnselect)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Besides filling the three view maps, bindMenuViews starts collecting the account name on
        // the view's lifecycle scope.
        bindMenuViews()
        initFragments()
        // Must come after bindMenuViews and initFragments: highlightMenu needs the filled view
        // maps, and the show methods read the lateinit fragments and currentFragment. Once started,
        // when the pages have their views: a menu restored on a recreated activity shows its page.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted { restoreCurrentMenu() }
    }

    /**
     * Each menu click first notifies mainViewModel and then switches page.
     */
    override fun onBeforeViews() {
        super.onBeforeViews()

        viewBinding.menuVpnContainer.setOnClickListener {
            // currentPlacement() is evaluated before showHome changes currentFragment, so it names
            // the page being left; a click from settings passes "SETTINGS".
            mainViewModel.onHomeClicked(currentPlacement())
            showHome()
        }

        viewBinding.menuLocationContainer.setOnClickListener {
            mainViewModel.onLocationClicked()
            // The placement of the page being left reaches swapFragments, which stores it in the
            // location page's extras under "placement arg".
            openLocations(currentPlacement())
        }

        viewBinding.menuMyAccountContainer.setOnClickListener {
            mainViewModel.onMyAccountClicked()
            showAccount()
        }

        viewBinding.menuSettingsContainer.setOnClickListener {
            mainViewModel.onSettingsClicked()
            showSettings()
        }

        viewBinding.menuSubscriptionContainer.setOnClickListener {
            mainViewModel.onPickPlanClicked()
            // LocaleUtils.isSupported chooses between openPurchase and a web view started
            // directly; the direct branch calls newIntent without fromSubscription.
            if (LocaleUtils.isSupported(requireActivity()))
                openPurchase(currentPlacement())
            else {
                startActivity(
                    WebViewActivity.newIntent(
                        requireContext(),
                        getString(ResR.string.tv_url_purchase)
                    )
                )
            }
        }

        // This listener stays only until a FiveUnits, OneUnit or FourUnits event reaches
        // updateBannerButton, which installs its own listener on the same button.
        viewBinding.bannerButton.setOnClickListener {
            mainViewModel.onUpgradeClicked()
            if (LocaleUtils.isSupported(requireActivity()))
                openPurchase("MAIN_SCREEN")
            else {
                startActivity(
                    WebViewActivity.newIntent(
                        requireContext(),
                        getString(ResR.string.tv_url_purchase)
                    )
                )
            }
        }
    }

    /**
     * launchWhenStarted suspends collection while the view is below STARTED, and the scope is
     * cancelled when the view is destroyed.
     */
    override fun launchOnViewLifecycle() {
        super.launchOnViewLifecycle()

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // CodeCollector stores each value in connectionState before updating the menu, so
            // focus wiring done later by a show method sees the latest state.
            subscriptionViewModel.subscriptionEvents.collect(CodeCollector(this@MainFragment))
        }
    }

    /**
     * SevenUnits and ThirteenUnits hide both the subscription entry and the banner. FiveUnits
     * hides the entry but shows the device-limit banner. Every other state shows the entry,
     * through setContentFocus, and the upgrade banner.
     */
    private fun updateMenuForState(state: Code) {
        when (state) {
            is SevenUnits, is ThirteenUnits -> {
                hideSubscriptionMenu()
                hideBanner()
            }

            is FiveUnits -> {
                hideSubscriptionMenu()
                updateBannerButton(state)
            }

            is OneUnit, is FourUnits -> {
                setContentFocus()
                updateBannerButton(state)
            }

            else -> {
                setContentFocus()
                updateBannerButton(state)
            }
        }
    }

    /**
     * Sets the banner's title, button text and click listener for the state, then always makes the
     * banner visible. In the else branch only the shown event is sent, and the title, text and
     * listener from earlier stay as they were.
     */
    private fun updateBannerButton(state: Code) {
        when (state) {
            is FiveUnits -> {
                mainViewModel.onOutOfSlotsBannerShown()
                viewBinding.bannerTitle.text = getString(ResR.string.device_limit_dialog_title)
                viewBinding.bannerButton.text = getString(ResR.string.device_limit_dialog_third_button)
                viewBinding.bannerButton.setOnClickListener {
                    mainViewModel.onDetailsClicked()
                    mainViewModel.onOutOfSlotsShown()
                    // Passes three button listeners, each a nested class holding this fragment, so
                    // the dialog's answers reach mainViewModel.
                    showDeviceLimitDialog(
                        BuySlotsDialogListener(this),
                        LogOutDevicesDialogListener(this),
                        ManageDevicesDialogListener(this)
                    )
                }
            }

            is OneUnit, is FourUnits -> {
                mainViewModel.onUpgradeBannerShown()
                viewBinding.bannerTitle.text = getString(ResR.string.upgrade_title)
                viewBinding.bannerButton.text = getString(ResR.string.upgrade_button)
                viewBinding.bannerButton.setOnClickListener {
                    mainViewModel.onUpgradeClicked()
                    if (LocaleUtils.isSupported(requireActivity()))
                        // Uses the fixed placement "CONNECT_BUTTON" rather than
                        // currentPlacement().
                        openPurchase("CONNECT_BUTTON")
                    else {
                        startActivity(
                            WebViewActivity.newIntent(
                                requireContext(),
                                getString(ResR.string.tv_url_purchase),
                                fromSubscription = true
                            )
                        )
                    }
                }
            }

            else -> {
                mainViewModel.onUpgradeBannerShown()
            }
        }
        // Runs for every branch, including the else branch, which sets no text.
        viewBinding.banner.visibility = View.VISIBLE
    }

    /**
     * Makes the subscription entry visible and links it into the vertical chain Settings →
     * Subscription → MyAccount, undoing hideSubscriptionMenu. The page links and side focus are
     * set by the show methods.
     */
    private fun setContentFocus() {
        viewBinding.menuMyAccountContainer.setNextFocusUpId(R.id.menuSubscriptionContainer)
        viewBinding.menuSettingsContainer.setNextFocusDownId(R.id.menuSubscriptionContainer)
        viewBinding.menuSubscriptionContainer.visibility = View.VISIBLE
        viewBinding.menuSubscriptionContainer.setNextFocusUpId(R.id.menuSettingsContainer)

        viewBinding.menuSubscriptionContainer.setNextFocusDownId(R.id.menuMyAccountContainer)
    }

    private fun hideBanner() {
        viewBinding.banner.visibility = View.GONE
    }

    /**
     * Links Settings straight to MyAccount so D-pad movement skips the gone entry; the
     * subscription entry's own focus ids are left unchanged.
     */
    private fun hideSubscriptionMenu() {
        viewBinding.menuMyAccountContainer.setNextFocusUpId(R.id.menuSettingsContainer)
        viewBinding.menuSettingsContainer.setNextFocusDownId(R.id.menuMyAccountContainer)
        viewBinding.menuSubscriptionContainer.visibility = View.GONE
    }

    /**
     * Keeps a strong reference to the fragment. It runs on the lifecycle scope's main dispatcher,
     * so it can touch views directly.
     */
    private class CodeCollector(
        private val fragment: MainFragment,
    ) : FlowCollector<Code> {

        override suspend fun emit(value: Code) {
            fragment.connectionState = value
            fragment.updateMenuForState(value)
        }
    }

    /**
     * Overlay pages from openAlreTia, openLanguage and openProtocol go here; the four menu pages
     * use initialContainerId.
     */
    private val contentContainerId: Int
        get() = R.id.contentContainer

    private val initialContainerId: Int
        get() = R.id.fragmentContainer

    @Suppress("INACCESSIBLE_TYPE")
    fun bindMenuViews() {
        // Each !! throws NullPointerException if LocationTypes.buildTypeMap() has no entry for that MenuType.
        val map = LocationTypes.buildTypeMap()
        // Each MenuType's MenuData is used as the key in all three maps, which lets highlightMenu
        // look up containers and icons with a key taken from labels.
        labels[map[MenuType.VPN]!!] = viewBinding.menuVpnText
        labels[map[MenuType.LOCATION]!!] = viewBinding.menuLocationText
        labels[map[MenuType.MY_ACCOUNT]!!] = viewBinding.menuMyAccountText
        labels[map[MenuType.SETTINGS]!!] = viewBinding.menuSettingsText
        labels[map[MenuType.SUBSCRIPTION]!!] = viewBinding.menuSubscriptionText

        icons[map[MenuType.VPN]!!] = viewBinding.menuVpnIcon
        icons[map[MenuType.LOCATION]!!] = viewBinding.menuLocationIcon
        icons[map[MenuType.MY_ACCOUNT]!!] = viewBinding.menuMyAccountIcon
        icons[map[MenuType.SETTINGS]!!] = viewBinding.menuSettingsIcon
        icons[map[MenuType.SUBSCRIPTION]!!] = viewBinding.menuSubscriptionIcon

        containers[map[MenuType.VPN]!!] = viewBinding.menuVpnIndicator
        containers[map[MenuType.LOCATION]!!] = viewBinding.menuLocationIndicator
        containers[map[MenuType.MY_ACCOUNT]!!] = viewBinding.menuMyAccountIndicator
        containers[map[MenuType.SETTINGS]!!] = viewBinding.menuSettingsIndicator
        containers[map[MenuType.SUBSCRIPTION]!!] = viewBinding.menuSubscriptionIndicator

        // Uses launch rather than launchWhenStarted, so accountInfo keeps updating while the view
        // exists, even when stopped; a null name is formatted as an empty string.
        viewLifecycleOwner.lifecycleScope.launch {
            accountManager.accountName().collect { accountName ->
                viewBinding.accountInfo.text = getString(ResR.string.account_info_format, accountName.orEmpty())
            }
        }
    }

    /**
     * Creates all menu fragments and adds them hidden.
     */
    fun initFragments() {
        // Creates new instances on each call. addFragmentIfNeeded replaces an older one of the same
        // class in its container.
        homeFragment = HomeFragment()
        locationFragment = LocationFragment()
        accountFragment = AccountFragment()
        settingsFragment = SettingsFragment()
        // All four pages are added to the same container and hidden; nothing is visible until a
        // show method runs, normally restoreCurrentMenu.
        addFragmentIfNeeded(settingsFragment, initialContainerId)
        hideFragment(settingsFragment)

        addFragmentIfNeeded(accountFragment, initialContainerId)
        hideFragment(accountFragment)

        addFragmentIfNeeded(locationFragment, initialContainerId)
        hideFragment(locationFragment)

        addFragmentIfNeeded(homeFragment, initialContainerId)
        hideFragment(homeFragment)

        // The first show method hides this already hidden page and then shows its target.
        currentFragment = homeFragment
    }

    /**
     * placement is used only by resetSubscriptionFlow; passing
     * "SUBSCRIPTION_FRAGMENT_AFTER_PURCHASE" suppresses the interruption notice.
     */
    fun showHome(placement: String = "") {
        highlightMenu(MenuType.VPN)
        // Must run before currentMenuType is reassigned, because resetSubscriptionFlow tests the
        // menu being left.
        resetSubscriptionFlow(placement)
        swapFragments(homeFragment, currentFragment)
        currentFragment = homeFragment
        currentMenuType = MenuType.VPN
        // Wires a vertical ring VPN → Location → … → Settings → Subscription or MyAccount → VPN,
        // and points each entry's side focus at the home content. For example, with SevenUnits,
        // Settings down goes to MyAccount and MyAccount up goes to Settings.
        viewBinding.menuVpnContainer.setSideFocus(R.id.homeContent)
        viewBinding.menuVpnContainer.setNextFocusDownId(R.id.menuLocationContainer)
        viewBinding.menuVpnContainer.setNextFocusUpId(R.id.menuMyAccountContainer)

        viewBinding.menuLocationContainer.setNextFocusUpId(R.id.menuVpnContainer)
        // Location down goes to menuLocationNextFocus rather than straight to Settings.
        viewBinding.menuLocationContainer.setNextFocusDownId(R.id.menuLocationNextFocus)
        viewBinding.menuLocationContainer.setSideFocus(R.id.homeContent)

        viewBinding.menuSettingsContainer.setNextFocusUpId(R.id.menuLocationContainer)
        viewBinding.menuSettingsContainer.setNextFocusDownId(if (connectionState is SevenUnits || connectionState is ThirteenUnits) R.id.menuMyAccountContainer else R.id.menuSubscriptionContainer)
        viewBinding.menuSettingsContainer.setSideFocus(R.id.homeContent)

        viewBinding.menuSubscriptionContainer.setNextFocusUpId(R.id.menuSettingsContainer)
        viewBinding.menuSubscriptionContainer.setNextFocusDownId(R.id.menuMyAccountContainer)
        viewBinding.menuSubscriptionContainer.setSideFocus(R.id.homeContent)

        viewBinding.menuMyAccountContainer.setNextFocusUpId(if (connectionState is SevenUnits || connectionState is ThirteenUnits) R.id.menuSettingsContainer else R.id.menuSubscriptionContainer)
        viewBinding.menuMyAccountContainer.setNextFocusDownId(R.id.menuVpnContainer)
        viewBinding.menuMyAccountContainer.setSideFocus(R.id.homeContent)

        // From the banner button, down enters the page content, and side focus returns to the
        // highlighted entry.
        viewBinding.bannerButton.setNextFocusDownId(R.id.homeContent)
        viewBinding.bannerButton.setSideFocus(R.id.menuVpnContainer)
    }

    /**
     * Same wiring as showHome, aimed at accountContent; resetSubscriptionFlow gets no placement,
     * so leaving the subscription menu here is always reported.
     */
    fun showAccount() {
        highlightMenu(MenuType.MY_ACCOUNT)
        resetSubscriptionFlow()
        swapFragments(accountFragment, currentFragment)
        currentFragment = accountFragment
        currentMenuType = MenuType.MY_ACCOUNT
        viewBinding.menuVpnContainer.setSideFocus(R.id.accountContent)
        viewBinding.menuVpnContainer.setNextFocusDownId(R.id.menuLocationContainer)
        viewBinding.menuVpnContainer.setNextFocusUpId(R.id.menuMyAccountContainer)

        viewBinding.menuLocationContainer.setNextFocusUpId(R.id.menuVpnContainer)
        viewBinding.menuLocationContainer.setNextFocusDownId(R.id.menuLocationNextFocus)
        viewBinding.menuLocationContainer.setSideFocus(R.id.accountContent)

        viewBinding.menuSettingsContainer.setNextFocusUpId(R.id.menuLocationContainer)
        viewBinding.menuSettingsContainer.setNextFocusDownId(if (connectionState is SevenUnits || connectionState is ThirteenUnits) R.id.menuMyAccountContainer else R.id.menuSubscriptionContainer)
        viewBinding.menuSettingsContainer.setSideFocus(R.id.accountContent)

        viewBinding.menuSubscriptionContainer.setNextFocusUpId(R.id.menuSettingsContainer)
        viewBinding.menuSubscriptionContainer.setNextFocusDownId(R.id.menuMyAccountContainer)
        viewBinding.menuSubscriptionContainer.setSideFocus(R.id.accountContent)

        viewBinding.menuMyAccountContainer.setNextFocusUpId(if (connectionState is SevenUnits || connectionState is ThirteenUnits) R.id.menuSettingsContainer else R.id.menuSubscriptionContainer)
        viewBinding.menuMyAccountContainer.setNextFocusDownId(R.id.menuVpnContainer)
        viewBinding.menuMyAccountContainer.setSideFocus(R.id.accountContent)

        viewBinding.bannerButton.setNextFocusDownId(R.id.accountContent)
        viewBinding.bannerButton.setSideFocus(R.id.menuMyAccountContainer)
    }

    /**
     * Same wiring as showHome, aimed at settingsContent, with the banner's side focus on the
     * settings entry.
     */
    fun showSettings() {
        highlightMenu(MenuType.SETTINGS)
        resetSubscriptionFlow()
        swapFragments(settingsFragment, currentFragment)
        currentFragment = settingsFragment
        currentMenuType = MenuType.SETTINGS
        viewBinding.menuVpnContainer.setSideFocus(R.id.settingsContent)
        viewBinding.menuVpnContainer.setNextFocusDownId(R.id.menuLocationContainer)
        viewBinding.menuVpnContainer.setNextFocusUpId(R.id.menuMyAccountContainer)

        viewBinding.menuLocationContainer.setNextFocusUpId(R.id.menuVpnContainer)
        viewBinding.menuLocationContainer.setNextFocusDownId(R.id.menuLocationNextFocus)
        viewBinding.menuLocationContainer.setSideFocus(R.id.settingsContent)

        viewBinding.menuSettingsContainer.setNextFocusUpId(R.id.menuLocationContainer)
        viewBinding.menuSettingsContainer.setNextFocusDownId(if (connectionState is SevenUnits || connectionState is ThirteenUnits) R.id.menuMyAccountContainer else R.id.menuSubscriptionContainer)
        viewBinding.menuSettingsContainer.setSideFocus(R.id.settingsContent)

        viewBinding.menuSubscriptionContainer.setNextFocusUpId(R.id.menuSettingsContainer)
        viewBinding.menuSubscriptionContainer.setNextFocusDownId(R.id.menuMyAccountContainer)
        viewBinding.menuSubscriptionContainer.setSideFocus(R.id.settingsContent)

        viewBinding.menuMyAccountContainer.setNextFocusUpId(if (connectionState is SevenUnits || connectionState is ThirteenUnits) R.id.menuSettingsContainer else R.id.menuSubscriptionContainer)
        viewBinding.menuMyAccountContainer.setNextFocusDownId(R.id.menuVpnContainer)
        viewBinding.menuMyAccountContainer.setSideFocus(R.id.settingsContent)

        viewBinding.bannerButton.setNextFocusDownId(R.id.settingsContent)
        viewBinding.bannerButton.setSideFocus(R.id.menuSettingsContainer)
    }

    /**
     * The only show method that forwards a placement; swapFragments writes it into the location
     * page before showing it.
     */
    override fun openLocations(placement: String) {
        highlightMenu(MenuType.LOCATION)
        resetSubscriptionFlow()
        swapFragments(locationFragment, currentFragment, placement)
        currentFragment = locationFragment
        currentMenuType = MenuType.LOCATION
        viewBinding.menuVpnContainer.setSideFocus(R.id.locationContent)
        viewBinding.menuVpnContainer.setNextFocusDownId(R.id.menuLocationContainer)
        viewBinding.menuVpnContainer.setNextFocusUpId(R.id.menuMyAccountContainer)

        viewBinding.menuLocationContainer.setNextFocusUpId(R.id.menuVpnContainer)
        viewBinding.menuLocationContainer.setNextFocusDownId(R.id.menuLocationNextFocus)
        viewBinding.menuLocationContainer.setSideFocus(R.id.locationContent)

        viewBinding.menuSettingsContainer.setNextFocusUpId(R.id.menuLocationContainer)
        viewBinding.menuSettingsContainer.setNextFocusDownId(if (connectionState is SevenUnits || connectionState is ThirteenUnits) R.id.menuMyAccountContainer else R.id.menuSubscriptionContainer)
        viewBinding.menuSettingsContainer.setSideFocus(R.id.locationContent)

        viewBinding.menuSubscriptionContainer.setNextFocusUpId(R.id.menuSettingsContainer)
        viewBinding.menuSubscriptionContainer.setNextFocusDownId(R.id.menuMyAccountContainer)
        viewBinding.menuSubscriptionContainer.setSideFocus(R.id.locationContent)

        viewBinding.menuMyAccountContainer.setNextFocusUpId(if (connectionState is SevenUnits || connectionState is ThirteenUnits) R.id.menuSettingsContainer else R.id.menuSubscriptionContainer)
        viewBinding.menuMyAccountContainer.setNextFocusDownId(R.id.menuVpnContainer)

        viewBinding.menuMyAccountContainer.setSideFocus(R.id.locationContent)
        viewBinding.bannerButton.setNextFocusDownId(R.id.locationContent)
        viewBinding.bannerButton.setSideFocus(R.id.menuLocationContainer)
    }

    /**
     * Ignores placement and changes neither currentFragment nor currentMenuType, so the
     * highlighted entry and page stay as they were.
     */
    override fun openPurchase(placement: String) {
        // The in-app subscriptions page is not in the tree (README, "TV"): the purchase page opens.
        startActivity(
            WebViewActivity.newIntent(
                requireContext(),
                getString(ResR.string.tv_url_purchase),
                fromSubscription = true
            )
        )
    }

    /**
     * Maps the shared currentMenuType to its show method; it runs each time the view reaches
     * STARTED.
     */
    fun restoreCurrentMenu() {
        when (currentMenuType) {
            MenuType.VPN -> showHome()
            MenuType.SETTINGS -> showSettings()
            MenuType.MY_ACCOUNT -> showAccount()
            // Uses the fixed placement "LOCATION" instead of the page being left.
            MenuType.LOCATION -> openLocations("LOCATION")

            // For SUBSCRIPTION, only the purchase web page starts; no page among the four is shown
            // in the container.
            MenuType.SUBSCRIPTION -> {
                if (LocaleUtils.isSupported(requireActivity()))
                    // Called just after initFragments, currentFragment is homeFragment, so this
                    // placement is "MAIN_SCREEN".
                    openPurchase(currentPlacement())
                else {
                    startActivity(
                        WebViewActivity.newIntent(
                            requireContext(),
                            getString(ResR.string.tv_url_purchase),
                            fromSubscription = true
                        )
                    )
                }
            }
        }

    }

    /**
     * Derived from the shown page's class; for example, after showSettings it returns "SETTINGS",
     * and any other page class yields "".
     */
    private fun currentPlacement(): String = when (currentFragment) {
        is HomeFragment -> "MAIN_SCREEN"
        is SettingsFragment -> "SETTINGS"
        is LocationFragment -> "LOCATION"
        is AccountFragment -> "MY_ACCOUNT"
        else -> ""
    }

    // Notifies the view model when the subscriptions screen is left other than after a purchase.
    private fun resetSubscriptionFlow(placement: String = "") {
        // For example, with currentMenuType SUBSCRIPTION,
        // showHome("SUBSCRIPTION_FRAGMENT_AFTER_PURCHASE") sends nothing, while showAccount()
        // calls onInterruptClicked.
        if (currentMenuType == MenuType.SUBSCRIPTION && placement != "SUBSCRIPTION_FRAGMENT_AFTER_PURCHASE") {
            mainViewModel.onInterruptClicked()
        }
    }

    /**
     * commitNow applies the hide synchronously before returning.
     */
    private fun hideFragment(fragment: Fragment) {
        childFragmentManager.beginTransaction()
            .hide(fragment)
            .commitNow()
    }

    private fun addFragmentIfNeeded(fragment: Fragment, containerId: Int) {
        // An older instance of the same class in the container is replaced by the new one, so the
        // fragment handed in is always the one added.
        val stale = childFragmentManager.fragments.firstOrNull { it.id == containerId && it.javaClass == fragment.javaClass }
        // A match needs both the container id and the exact runtime class, so an instance of
        // another class in that container is left in place.
        val transaction = childFragmentManager.beginTransaction()
        if (stale != null) transaction.remove(stale)
        // commit() is asynchronous, so the fragment is attached after this method returns.
        transaction
            .add(containerId, fragment)
            .commit()
    }

    /**
     * Hides the current page and shows the target in two synchronous transactions. When the target
     * is also the current page, as when its entry is clicked again, it is hidden and then shown.
     */
    private fun swapFragments(target: Fragment, current: Fragment, placement: String = "") {
        childFragmentManager.beginTransaction()
            .hide(current)
            .commitNow()
        // An empty placement leaves any value stored earlier in the target's extras untouched. A
        // non-empty one is written before the target is shown; the cast throws ClassCastException
        // if the target is not a BaseDialogFragment.
        if (placement.isNotEmpty()) {
            (target as BaseDialogFragment).extras.putString("placement arg", placement)
        }
        childFragmentManager.beginTransaction()
            .show(target)
            .commitNow()
    }

    /**
     * Reports the answer, dismisses the dialog, then opens the buy-slots page in WebViewActivity
     * with true as the third argument.
     */
    private class BuySlotsDialogListener(private val fragment: MainFragment) :
        AppDialog.ButtonClickListener {
        override fun onClick(dialog: DialogFragment) {
            fragment.mainViewModel.onOutOfSlotsAnswer("Buy more slots")
            dialog.dismiss()
            fragment.startActivity(
                WebViewActivity.newIntent(
                    fragment.requireContext(),
                    fragment.getString(ResR.string.tv_url_buy_slots),
                    true
                )
            )
        }
    }

    /**
     * Reports the answer, dismisses the dialog and asks mainViewModel to refresh slots; no page is
     * opened.
     */
    private class LogOutDevicesDialogListener(private val fragment: MainFragment) : AppDialog.ButtonClickListener {
        override fun onClick(dialog: DialogFragment) {
            fragment.mainViewModel.onOutOfSlotsAnswer("Logout all other devices")
            dialog.dismiss()
            fragment.mainViewModel.refreshSlots()
        }
    }

    /**
     * Same flow as BuySlotsDialogListener, with the manage-devices URL.
     */
    private class ManageDevicesDialogListener(private val fragment: MainFragment) : AppDialog.ButtonClickListener {
        override fun onClick(dialog: DialogFragment) {
            fragment.mainViewModel.onOutOfSlotsAnswer("Manage all your devices")
            dialog.dismiss()
            fragment.startActivity(
                WebViewActivity.newIntent(
                    fragment.requireContext(),
                    fragment.getString(ResR.string.tv_url_manage_devices),
                    true
                )
            )
        }
    }

    /**
     * Lives in the companion object, so one value is shared by every MainFragment in the process
     * and survives recreation of the fragment.
     */
    companion object {
        /**
         * Written by showHome, showAccount, showSettings, openLocations and showMenuItem; read by
         * navigateBack, resetSubscriptionFlow and restoreCurrentMenu.
         */
        var currentMenuType: MenuType = MenuType.VPN

        /** The menu item that the host opens the next time it is shown. */
        fun showMenuItem(menuType: MenuType) {
            // Only stores the value; the page changes when restoreCurrentMenu next runs.
            currentMenuType = menuType
        }
    }
}
