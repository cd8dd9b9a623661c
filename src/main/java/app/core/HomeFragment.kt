/*
 * The VPN home screen shows the selected location with its flag, the public IP, and a connect
 * button whose look follows the connection state. Data comes in through four flows that are
 * collected while the view is started: subscription state, selected location, IP check and
 * connection state. The connection-state flow also drives bindServerInfo and applyStatusUi. A tap
 * on connect passes network, protocol and subscription checks, then either asks the system for VPN
 * permission or toggles the connection; the permission result returns through onActivityResult
 * under request code 1024. Three staggered pulse animations are built in onViewCreated and run
 * only while connecting, and every view access goes through a nullable binding that onDestroyView
 * clears.
 */
package app.core

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import unnamed.ConnectionState
import app.databinding.MainFragmentBinding
import app.dialogs.BaseDialogFragment as AppDialog
import app.flags.CountryFlagResolver
import app.flags.loadFlagBitmap
import app.flags.overlayFlag
import app.ipcheck.IpCheckState
import app.locale.LocaleUtils
import app.location2.Location2
import app.network.NetworkUtils
import account.AccountViewModel
import app.res.DrawableIds
import app.vpn.StringIds
import app.ui.viewext.setNextFocusStart
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.main.tv.webview.WebViewActivity
import views.ViewIds
import app.vpn.di.VpnViewModel
import app.vpn.ui.OutOfSlotsViewModel
import auth2.Code
import auth2.EightUnits
import auth2.ElevenUnits
import auth2.FiveUnits
import auth2.FourUnits
import auth2.FourteenUnits
import auth2.NineUnits
import auth2.OneUnit
import auth2.SevenUnits
import auth2.SixUnits
import auth2.SpanUnits
import auth2.ThirteenUnits
import auth2.ThreeUnits
import auth2.TwelveUnits
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import vpn.ServerTypeConstants

class HomeFragment: BaseDialogFragment(DialogLayouts.fragment_main) {
    /**
     * True only until the end of the first onStart. It is passed to refreshVpnSlots and
     * onMainScreenShown so they can tell the first display apart from later ones.
     */
    private var firstStart: Boolean = true
    private val serverViewModel: VpnViewModel by viewModel()
    private val mainViewModel: OutOfSlotsViewModel by viewModel()
    /**
     * Obtained with activityViewModel, so this instance is scoped to the hosting activity rather
     * than to this fragment.
     */
    private val ipViewModel: AccountViewModel by activityViewModel()
    private val settings: NetworkUtils by inject()
    /**
     * Holds the latest value from ipViewModel.subscriptionEvents. It starts as SevenUnits, for
     * which handleConnectionState returns true, so a tap before the first event is not held back
     * by the subscription gate.
     */
    private var connectionState: Code = SevenUnits()
    /**
     * Holds the last value from serverViewModel.connectionState, stored by the collector before
     * the UI is updated.
     */
    private var connectionStatus: ConnectionState = ConnectionState.UNKNOWN

    /**
     * Set in onCreateView and cleared in onDestroyView. Every access uses safe calls, so updates
     * that arrive while there is no view do nothing.
     */
    private var binding: MainFragmentBinding? = null

    /**
     * Built on first use in bindServerInfo and reused afterwards. It caches images in memory only,
     * with the disk cache turned off.
     */
    private lateinit var imageLoader: ImageLoader

    /**
     * There is one pulse set per ring view, created in onViewCreated. startCircleAnimations and
     * stopCircleAnimations use these lateinit sets without checks, so reading them before
     * onViewCreated throws.
     */
    private lateinit var circleAnimation1: AnimatorSet
    private lateinit var circleAnimation2: AnimatorSet
    private lateinit var circleAnimation3: AnimatorSet

    companion object {
    }

    /**
     * Maps the int code chosen in the connection collector (0 disconnected, 1 in progress, 2
     * connected, 3 disconnecting) to the button background, status text, status icon, hint and
     * cancel-button visibility. Only code 1 starts the rings; every other branch cancels them.
     * Branch 3 leaves the status icon as it was.
     */
    private fun applyStatusUi(status: Int) {
        when (status) {
            0 -> {
                stopCircleAnimations()
                binding?.disconnectedHint?.visibility  = View.VISIBLE
                binding?.cancelButton?.visibility = View.GONE
                binding?.connectButton?.setBackgroundResource(DrawableIds.bg_connect_button)
                binding?.statusText?.setText(StringIds.statusDisconnected)
                binding?.statusIcon?.setImageResource(DrawableIds.ic_status_disconnected)
            }

            1 -> {
                binding?.disconnectedHint?.visibility = View.GONE
                binding?.statusText?.setText(StringIds.statusConnecting)
                binding?.cancelButton?.visibility = View.VISIBLE
                binding?.connectButton?.setBackgroundResource(DrawableIds.bg_connect_button)
                binding?.statusIcon?.setImageResource(DrawableIds.ic_status_connecting)
                startCircleAnimations()
            }

            2 -> {
                // When connected, also shows the server status text taken from statusTextRes at
                // the moment this branch runs.
                binding?.serverStatusText?.setText(serverViewModel.statusTextRes().value)
                binding?.disconnectedHint?.visibility  = View.GONE
                stopCircleAnimations()
                binding?.cancelButton?.visibility = View.GONE
                binding?.connectButton?.setBackgroundResource(DrawableIds.bg_connect_button_connected)
                binding?.statusText?.setText(StringIds.statusConnected)
                binding?.statusIcon?.setImageResource(DrawableIds.ic_status_connected)
            }

            3 -> {
                stopCircleAnimations()
                binding?.disconnectedHint?.visibility  = View.VISIBLE
                binding?.cancelButton?.visibility = View.GONE
                binding?.connectButton?.setBackgroundResource(DrawableIds.bg_connect_button)
                binding?.statusText?.setText(StringIds.statusDisconnected)
            }

            else -> {
                stopCircleAnimations()
            }
        }
    }

    /**
     * Null shows the no-location text and leaves the flag untouched. Otherwise a flag is chosen: a
     * merged bitmap for chained locations, a remote icon, or a local flag by country code. The
     * block at the end then sets the final text and, for optimal locations, the icon.
     */
    private fun bindServerInfo(server: Location2?) {
        if (server == null) {
            binding?.locationName?.setText(StringIds.no_location_selected)
            return
        }

        // This local flag id serves as both placeholder and error image for the remote icon
        // request below.
        val flagId = CountryFlagResolver.getFlagResourceIdOrDefault(
            requireContext(),
            server.countryCode
        )

        // Chained location (via + target)
        if (!server.viaName.isNullOrEmpty() && !server.viaCountryCode.isNullOrEmpty()) {

            // For a chained location, the via and target flags are loaded as bitmaps and
            // overlayFlag combines them into one image. The text reads like "viaName -
            // targetName".
            val viaBitmap = loadFlagBitmap(requireContext(), server.viaCountryCode)
            val targetBitmap = loadFlagBitmap(requireContext(), server.targetCountryCode)

            binding?.flagImage?.setImageBitmap(overlayFlag(viaBitmap, targetBitmap))

            binding?.locationName?.text = "${server.viaName} - ${server.targetName}"
        }
        // Normal server
        else {

            // The loader is lateinit, and this method runs on every location and every
            // connection-state emission. Building it once keeps a single memory cache across
            // calls.
            if (!this::imageLoader.isInitialized) {
                imageLoader = ImageLoader.Builder(requireContext())
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .diskCachePolicy(CachePolicy.DISABLED)
                    .build()
            }

            val countryIcon = server.countryIconRemote
            // The remote icon is used only for non-optimal locations whose icon name is not null,
            // not empty and not "0". The name is inserted into a fixed download path with a .webp
            // suffix.
            if (!server.isOptimalLocation && !countryIcon.isNullOrEmpty() && countryIcon != "0") {

                val iconUrl =
                    "https://download.vpnservice.example/location/android/96/$countryIcon.webp"

                binding?.flagImage?.let { img ->
                    val builder = ImageRequest.Builder(img.context)
                        .data(iconUrl)
                        .target(img)
                    // Placeholder and error both use the local flag, so the image shows it while
                    // loading and keeps it if the download fails.
                    builder.placeholder(flagId)
                    builder.error(flagId)

                    // enqueue is asynchronous: the loaded image is set on the view later, after
                    // this method has returned.
                    imageLoader.enqueue(builder.build())
                }

            } else {
                // fallback local flag
                binding?.flagImage?.setImageResource(
                    CountryFlagResolver.getFlagResourceIdOrDefault(
                        requireContext(),
                        server.countryCode
                    )
                )
            }

            // Description logic
            binding?.locationName?.text = server.description
        }
        // This runs for every non-null location after either branch above, so its text wins.
        // Optimal locations end with their description and the optimal-location icon in place of
        // any flag; all others end with server.name.
        if (server.isOptimalLocation) {
            binding?.locationName?.text = server.description
            binding?.flagImage?.setImageResource(DrawableIds.ic_optimal_location)
        } else{
            binding?.locationName?.text = server.name
        }
    }

    /**
     * Only circleAnimation1 is checked. It has no start delay, so it reports running once started.
     * Repeated code-1 updates (CONNECTING, CONFIGURATION, RECONNECT) therefore do not restart and
     * re-stagger the rings.
     */
    private fun startCircleAnimations() {
        if (circleAnimation1.isRunning) {
            return
        }

        circleAnimation1.start()
        circleAnimation2.start()
        circleAnimation3.start()
    }

    /**
     * Cancelling fires onAnimationCancel on each set's scaleX animator, which shrinks its ring
     * back to half size and hides it. This is called for every non-connecting status and when any
     * ring view detaches.
     */
    private fun stopCircleAnimations() {
        circleAnimation1.cancel()
        circleAnimation2.cancel()
        circleAnimation3.cancel()
    }

    /**
     * Cancel button: reports the interruption to mainViewModel, then aborts the connection attempt
     * in serverViewModel.
     */
    private fun onPowerClick(v: View?) {
        mainViewModel.onInterruptClicked()
        serverViewModel.cancelConnecting()
    }

    private fun onConnectClick(v: View?) {
        // Taps are ignored unless isResumedFlag is set.
        if (!isResumedFlag) return

        // Without a network the flow stops here, after a dialog whose single button only dismisses
        // it.
        if (!settings.isNetworkAvailable()) {
            showSelectSsProtocolDialog(object : AppDialog.ButtonClickListener {
                override fun onClick(dialog: DialogFragment) {
                    dialog.dismiss()
                }
            })
            return
        }

        suspendResumeBriefly()

        // Uses the current popupFlow value, the same source that bindServerInfo shows. A chained
        // location (non-empty via code and name) is refused when the selected protocol equals
        // ServerTypeConstants.sws().
        val location: Location2? = mainViewModel.popupFlow.value
        if (location != null &&
            serverViewModel.selectedProtocol.value == ServerTypeConstants.sws() &&
            location.viaCountryCode.length > 0 && location.viaName.length > 0
        ) {
            showNotAvailableDialog(object : AppDialog.ButtonClickListener {
                override fun onClick(dialog: DialogFragment) {
                    dialog.dismiss()
                }
            })
            return
        }

        // The subscription gate comes first, then VPN consent. If consent is still missing, the
        // system dialog is shown and the connect continues in onActivityResult. Otherwise the
        // connection is toggled, and slots are refreshed only when connectOrDisconnect returns
        // true.
        if (handleConnectionState()) {
            if (!this.isVpnPrepared()) {
                requestVpnPermission()
            } else if (serverViewModel.connectOrDisconnect()) {
                mainViewModel.refreshVpnSlots(this.firstStart)
            }
        }
    }

    private fun onMainScreenClick(v: View?) {
        mainViewModel.onLocationsListClicked()
        getNavigator()?.openLocations("MAIN_SCREEN")
    }

    /**
     * @return if can connect
     */
    private fun handleConnectionState(): Boolean {
        val state = connectionState
        // Returns true for SevenUnits, ThirteenUnits, ThreeUnits, NineUnits and TwelveUnits.
        // OneUnit and any unmatched state return false with no dialog. Every other handled state
        // shows a dialog and returns false, so the connect only happens on a later tap.
        if (state is SevenUnits ||
            state is ThirteenUnits
        ) return true
        if (state is ThreeUnits) return true
        // FourUnits reports the upgrade click and a "trial_end" popup, then shows the renew
        // dialog. Its button logs the renewal and takes the purchase route.
        if (state is FourUnits) {
            mainViewModel.onUpgradeClicked()
            mainViewModel.onUpgradePopupShown("trial_end")
            showRenewAccessDialog(object : AppDialog.ButtonClickListener {
                override fun onClick(dialog: DialogFragment) {
                    mainViewModel.onRenewAccessClicked()
                    dialog.dismiss()
                    // This is the purchase route shared by every dialog below. When
                    // LocaleUtils.isSupported, the navigator opens the in-app purchase screen;
                    // otherwise WebViewActivity opens the url_purchase page.
                    if (LocaleUtils.isSupported(requireActivity())) {
                        getNavigator()?.openPurchase("CONNECT_BUTTON")
                    } else {
                        val webview = WebViewActivity.createIntent(
                            requireContext(),
                            getString(StringIds.url_purchase),
                            false,
                            true
                        )
                        startActivity(webview)
                    }
                }
            })
            return false
        }
        if (state is OneUnit) return false
        // FiveUnits shows the device-limit dialog with three buttons, each reporting its answer
        // text first. "Buy more slots" and "Manage all your devices" open pages in
        // WebViewActivity, while "Logout all other devices" calls refreshSlots instead.
        if (state is FiveUnits) {
            mainViewModel.onOutOfSlotsShown()
            showDeviceLimitDialog(
                object : AppDialog.ButtonClickListener {
                    override fun onClick(dialog: DialogFragment) {
                        mainViewModel.onOutOfSlotsAnswer("Buy more slots")
                        dialog.dismiss()
                        val webview = WebViewActivity.createIntent(
                            requireContext(),
                            getString(StringIds.url_buy_slots), true
                        )
                        startActivity(webview)
                    }
                },
                object : AppDialog.ButtonClickListener {
                    override fun onClick(dialog: DialogFragment) {
                        mainViewModel.onOutOfSlotsAnswer("Logout all other devices")
                        dialog.dismiss()
                        mainViewModel.refreshSlots()
                    }
                },
                object : AppDialog.ButtonClickListener {
                    override fun onClick(dialog: DialogFragment) {
                        mainViewModel.onOutOfSlotsAnswer("Manage all your devices")
                        dialog.dismiss()
                        val webview = WebViewActivity.createIntent(
                            requireContext(),
                            getString(StringIds.url_manage_devices), true
                        )
                        startActivity(webview)
                    }
                })
            return false
        }
        // SixUnits and FourteenUnits share the no-paid-subscription dialog. Its button reports
        // onContinueClicked before the purchase route.
        if (state is SixUnits ||
            state is FourteenUnits
        ) {
            showNoPaidSubscriptionDialog(object : AppDialog.ButtonClickListener {
                override fun onClick(dialog: DialogFragment) {
                    dialog.dismiss()
                    mainViewModel.onContinueClicked()

                    if (LocaleUtils.isSupported(requireActivity())) {
                        getNavigator()?.openPurchase("CONNECT_BUTTON")
                    } else {
                        val webview = WebViewActivity.createIntent(
                            requireContext(),
                            getString(StringIds.url_purchase),
                            false,
                            true
                        )
                        startActivity(webview)
                    }
                }
            })
            return false
        }
        // EightUnits differs from FourUnits in its popup reason ("subscription_end") and in
        // logging onRenewAccessClicked only on the in-app route. ElevenUnits below does the same
        // with "canceled".
        if (state is EightUnits) {
            mainViewModel.onUpgradePopupShown("subscription_end")
            showRenewAccessDialog(object : AppDialog.ButtonClickListener {
                override fun onClick(dialog: DialogFragment) {
                    dialog.dismiss()
                    if (LocaleUtils.isSupported(requireActivity())) {
                        mainViewModel.onRenewAccessClicked()
                        getNavigator()?.openPurchase("CONNECT_BUTTON")
                    } else {
                        val webview = WebViewActivity.createIntent(
                            requireContext(),
                            getString(StringIds.url_purchase),
                            false,
                            true
                        )
                        startActivity(webview)
                    }
                }
            })
            return false
        }
        if (state is NineUnits) {
            return true
        }
        // SpanUnits shows the renew prompt without any analytics call.
        if (state is SpanUnits) {
            showRenewAccessPromptDialog(object : AppDialog.ButtonClickListener {
                override fun onClick(dialog: DialogFragment) {
                    dialog.dismiss()
                    if (LocaleUtils.isSupported(requireActivity())) {
                        getNavigator()?.openPurchase("CONNECT_BUTTON")
                    } else {
                        val webview = WebViewActivity.createIntent(
                            requireContext(),
                            getString(StringIds.url_purchase),
                            false,
                            true
                        )
                        startActivity(webview)
                    }
                }
            })
            return false
        }
        if (state is ElevenUnits) {
            mainViewModel.onUpgradePopupShown("canceled")
            showRenewAccessDialog(object : AppDialog.ButtonClickListener {
                override fun onClick(dialog: DialogFragment) {
                    dialog.dismiss()
                    if (LocaleUtils.isSupported(requireActivity())) {
                        mainViewModel.onRenewAccessClicked()
                        getNavigator()?.openPurchase("CONNECT_BUTTON")
                    } else {
                        val webview = WebViewActivity.createIntent(
                            requireContext(),
                            getString(StringIds.url_purchase),
                            false,
                            true
                        )
                        startActivity(webview)
                    }
                }
            })
            return false
        }
        if (state is TwelveUnits) {
            return true
        }
        return false
    }

    /**
     * VpnService.prepare returns an intent while user consent is still needed and null once it is
     * granted. The 1024 request code must match the check in onActivityResult.
     */
    private fun requestVpnPermission() {
        val vpnIntent: Intent? = VpnService.prepare(this.context)
        if (vpnIntent != null) {
            mainViewModel.onVpnPopupShown()
            startActivityForResult(vpnIntent, 1024)
        }
    }

    private fun isVpnPrepared(): Boolean {
        // A null result from prepare means this app may already run its VpnService, so no consent
        // dialog is needed.
        return VpnService.prepare(this.context) == null
    }

    /**
     * Builds one ring pulse: scale grows from 0.5 to 1 while alpha fades from 1 to 0.2 over 4000
     * ms, decelerating. The child animators repeat forever, so the set runs until it is cancelled.
     */
    private fun createCircleAnimation(view: View, startDelay: Long): AnimatorSet {
        val set = AnimatorSet()

        val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f)
        val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f)
        val alpha: ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.2f)

        scaleX.setRepeatCount(ValueAnimator.INFINITE)
        scaleY.setRepeatCount(ValueAnimator.INFINITE)
        alpha.setRepeatCount(ValueAnimator.INFINITE)

        // A listener on scaleX alone is enough, because all three animators play together in the
        // one set.
        scaleX.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                view.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            // Resets the scale to its starting value and hides the ring, so a stopped ring does
            // not stay half-grown on screen.
            override fun onAnimationCancel(animation: Animator) {
                view.setScaleX(0.5f)
                view.setScaleY(0.5f)
                view.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        set.playTogether(scaleX, scaleY, alpha)
        set.setDuration(4000)
        // With the delays 0, 1333 and 2666 passed from onViewCreated, each ring starts about a
        // third of the 4000 ms cycle after the previous one. For example, 4000 / 3 ≈ 1333, so the
        // three pulses are evenly spaced.
        set.setStartDelay(startDelay)
        set.setInterpolator(DecelerateInterpolator())
        return set
    }

    override fun onBeforeViews() {
        // Wires the three click handlers. If any ring view detaches from the window, all three
        // sets are cancelled, so no endless animation keeps running for a detached view.
        super.onBeforeViews()
        binding?.cancelButton?.setOnClickListener { v: View? ->
            this.onPowerClick(
                v
            )
        }
        binding?.connectButton?.setOnClickListener { v: View? ->
            this.onConnectClick(
                v
            )
        }
        binding?.locationLayout?.setOnClickListener { v: View? ->
            this.onMainScreenClick(
                v
            )
        }
        binding?.circleAnimationView1?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                stopCircleAnimations()
            }
        })
        binding?.circleAnimationView2?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                stopCircleAnimations()
            }
        })
        binding?.circleAnimationView3?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                stopCircleAnimations()
            }
        })
    }

    /**
     * repeatOnLifecycle runs the four collectors as parallel child coroutines. They are cancelled
     * when the view lifecycle drops below STARTED and launched again when it returns to STARTED.
     */
    override fun launchOnViewLifecycle() {
        super.launchOnViewLifecycle()

        this.viewLifecycleOwner.lifecycleScope.launch {
            this@HomeFragment.viewLifecycleOwner.repeatOnLifecycle(
                Lifecycle.State.STARTED
            ) {
                launch {
                    // Each subscription update is stored for handleConnectionState and adjusts the
                    // D-pad focus targets.
                    ipViewModel.subscriptionEvents
                        .collect { state: Code ->
                            connectionState = state
                            updateFocusForState(state)
                        }
                }
                launch {
                    // Every new selected location rebinds the location row.
                    mainViewModel.popupFlow.collect { location: Location2? ->
                        bindServerInfo(location)
                    }
                }
                launch {
                    // Found shows the IP and Checking shows a fixed message. Failed leaves
                    // whatever text was last shown.
                    mainViewModel.ipFlow.collect { state: IpCheckState ->
                        when (state) {
                            is IpCheckState.Found -> binding?.ipText
                                ?.setText(state.ip)

                            is IpCheckState.Checking -> binding?.ipText
                                ?.setText("Checking your ip...")

                            is IpCheckState.Failed -> {}
                        }
                    }
                }
                launch {
                    serverViewModel.connectionState
                        .collect { status: ConnectionState ->
                            connectionStatus = status
                            // The navigator hears only about CONNECTING. The location row is
                            // rebound on every status, so it refreshes together with the status
                            // UI.
                            if (status == ConnectionState.CONNECTING) {
                                getNavigator()?.onConnecting()
                            }
                            bindServerInfo(
                                mainViewModel.popupFlow.value
                            )
                            // The when is an exhaustive expression over ConnectionState, so every
                            // value maps to 0–3; for example, CONFIGURATION maps to 1 and starts
                            // the rings. The else branch of applyStatusUi is not reached from
                            // here.
                            applyStatusUi(
                                when (status) {
                                    ConnectionState.UNKNOWN,
                                    ConnectionState.DISCONNECTED -> 0

                                    ConnectionState.CONNECTING,
                                    ConnectionState.CONFIGURATION,
                                    ConnectionState.RECONNECT -> 1

                                    ConnectionState.CONNECTED -> 2

                                    ConnectionState.DISCONNECTING -> 3
                                }
                            )
                        }
                }
            }
        }
    }

    /**
     * SevenUnits and ThirteenUnits move up-focus to focus_up_target_default, while every other
     * state uses focus_up_target. The start-focus target is the same in both branches.
     */
    private fun updateFocusForState(state: Code) {
        if (state is SevenUnits ||
            state is ThirteenUnits
        ) {
            binding?.connectButton?.nextFocusUpId = ViewIds.focus_up_target_default
            binding?.connectButton?.let {
                it.setNextFocusStart(ViewIds.focus_start_target)
            }
            binding?.locationLayout?.let {
                it.setNextFocusStart(ViewIds.focus_start_target)
            }
        } else {
            binding?.connectButton?.nextFocusUpId = ViewIds.focus_up_target
            binding?.connectButton?.let {
                it.setNextFocusStart(ViewIds.focus_start_target)
            }
            binding?.locationLayout?.let {
                it.setNextFocusStart(ViewIds.focus_start_target)
            }
        }
    }

    /**
     * Completes the permission path started by requestVpnPermission. The user's answer is always
     * reported, and only RESULT_OK refreshes slots and toggles the connection. Other request codes
     * are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1024) {
            mainViewModel.onVpnPopupAnswer(resultCode == Activity.RESULT_OK)
            if (resultCode == Activity.RESULT_OK) {
                mainViewModel.refreshVpnSlots(this.firstStart)
                serverViewModel.connectOrDisconnect()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the parent; the returned root is what the fragment shows.
        binding = MainFragmentBinding.inflate(inflater, container, false)
        return binding?.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view hierarchy, and later safe calls on it
        // become no-ops.
        binding = null
    }

    /**
     * When the fragment becomes visible again, connect regains focus and the screen is reported.
     * An IllegalStateException from those calls is printed instead of being thrown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            binding?.connectButton?.requestFocus()
            try {
                mainViewModel.onVpnScreenShown()
                mainViewModel.refreshVpnSlots(this.firstStart)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Slots are refreshed on every start. After the first start firstStart is false, so later
        // starts, onHiddenChanged and connect taps all pass false.
        mainViewModel.refreshVpnSlots(this.firstStart)
        mainViewModel.onMainScreenShown(this.firstStart)
        if (this.firstStart) this.firstStart = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the binding's ring views directly, so the three pulse sets exist from here on.
        // Offsets of 0, 1333 and 2666 ms stagger the rings, and connect takes the initial focus.
        binding?.let {
            circleAnimation1 = createCircleAnimation(it.circleAnimationView1, 0)
            circleAnimation2 = createCircleAnimation(it.circleAnimationView2, 1333)
            circleAnimation3 = createCircleAnimation(it.circleAnimationView3, 2666)

            it.connectButton.requestFocus()
        }
    }
}
