/*
 * Drives the intro pager: it logs analytics when each intro page is shown or continued, moves the
 * pager forward and decides when to ask for an in-app review. Forward moves go through
 * screenIndex, except after the third page, where the next step is sent through shownScreen
 * depending on the cloaking flag. First-launch Kinesis events are sent once per page, using maps
 * loaded lazily from the rate-us repository. The rate-us launch is recorded only when the review
 * was launched and onIntroCompleted ran before the review callback.
 */
package app.intro

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.lifecycle.viewModelScope
import com.constant.NavigationType
import app.locale.LocaleUtils
import app.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import cloaking.CloakingGateway
import app.navigation.NavigationRoutes.Companion.routeName
import app.device2.DeviceUtils
import analytics.AnalyticsProvider
import app.ratingprompt.RateUsRepository
import app.review.ContextStore

class IntroViewModel(
    private val inAppReview: ContextStore,
    private val cloakingGateway: CloakingGateway,
    private val rateUsGateway: RateUsRepository,
    private val deviceUtils: DeviceUtils
) : BaseViewModel() {

    /**
     * Zero-based index of the current intro page, raised only by showNextScreen.
     */
    private val mutableScreenIndex = MutableStateFlow(0)
    val screenIndex: StateFlow<Int>
        get() = mutableScreenIndex
    /**
     * Set just before the review flow is launched and read again in its callback.
     */
    var reviewShown = false
    private var introCompleted = false
    /**
     * Unbuffered, so a value sent with trySend reaches a collector of shownScreen only if one is
     * already waiting for it.
     */
    private val pageChannel = Channel<Int>()


    /**
     * Null until first loaded from the repository, then updated only in memory, keyed by
     * zero-based page.
     */
    private var shownScreens: MutableMap<Int, Boolean>? = null
    private var clickedScreens: MutableMap<Int, Boolean>? = null

    val shownScreen = pageChannel.receiveAsFlow()

    // Intro page after which the in-app review may be requested
    private val reviewScreenIndex = 1

    /**
     * Pages 0 to 5 map to the one-based "intro N shown" Amplitude events; any other page skips
     * Amplitude but still reaches trackIntroShown.
     */
    fun onIntroShown(page : Int){
        when(page) {
            0 -> themeRepository.tracker().track("intro 1 shown", AnalyticsProvider.AMPLITUDE)
            1 -> themeRepository.tracker().track("intro 2 shown", AnalyticsProvider.AMPLITUDE)
            2 -> themeRepository.tracker().track("intro 3 shown", AnalyticsProvider.AMPLITUDE)
            3 -> themeRepository.tracker().track("intro 4 shown", AnalyticsProvider.AMPLITUDE)
            4 -> themeRepository.tracker().track("intro 5 shown", AnalyticsProvider.AMPLITUDE)
            5 -> themeRepository.tracker().track("intro 6 shown", AnalyticsProvider.AMPLITUDE)
        }
    trackIntroShown(page)
    }

    /**
     * Pages 0, 1, 3 and 4 advance screenIndex, page 2 signals through pageChannel instead, and
     * page 5 only logs; trackClicked runs for every page value.
     */
    fun onIntroContinue(page: Int) {
        when(page) {
            0 -> {
            themeRepository.tracker().track("Intro 1 continue button clicked", AnalyticsProvider.AMPLITUDE)
                showNextScreen(page)
            }

            1 -> {
                themeRepository.tracker().track("Intro 2 continue button clicked", AnalyticsProvider.AMPLITUDE)
                showNextScreen(page)
            }

            2 -> { viewModelScope.launch {

                themeRepository.tracker().track("Intro 3 continue button clicked", AnalyticsProvider.AMPLITUDE)
                viewModelScope.launch {
                 // Takes only the flag's first value: 1 is sent when cloaking is off, 2 when it is
                 // on.
                 if (!cloakingGateway.isCloakingEnabled().first()) {
                    pageChannel.trySend(1)
                } else {
                    pageChannel.trySend(2)
                } }
                }
            }
            3 -> { themeRepository.tracker().track("Intro 4 continue button clicked", AnalyticsProvider.AMPLITUDE)
                showNextScreen(page)
            }

            4 -> {
                themeRepository.tracker().track("Intro 5 continue button clicked", AnalyticsProvider.AMPLITUDE)
                showNextScreen(page)}

            5 -> { themeRepository.tracker().track("Intro 6 continue button clicked", AnalyticsProvider.AMPLITUDE) }

}
      trackClicked(page)
    }

    fun onLoginClicked() {
        themeRepository.tracker().logEventWithProperty("Log In button clicked", "placement", "INTRO", amplitudes)
        themeRepository.tracker().trackEventWithProperties("go_to_login_screen_clicked", mapOf("event_properties__initial_screen"
                to routeName(NavigationType.INTRO)) , AnalyticsProvider.KINESIS)
    }

    fun onIntroCompleted() {
        introCompleted = true
    }

    /**
     * Settings are applied only on API level 34 and above.
     */
    fun applyDeviceSettings(context: Context) {
        if (Build.VERSION.SDK_INT >= 34) {
            deviceUtils.applySettings(context)
        }
    }

    /**
     * Returns without a review unless an activity is given, its locale is supported, the page
     * equals reviewScreenIndex (1), the gateway allows review and no rate-us launch is stored yet.
     */
    fun requestInAppReview(context: Activity?, page: Int) {
        viewModelScope.launch {
            if (context == null || !LocaleUtils.isSupported(context) || page != reviewScreenIndex)
                return@launch
            if (!cloakingGateway.isInAppReviewAllowed().first()) return@launch
            if (rateUsGateway.observeRateUsLaunched().first()) return@launch

            reviewShown = true

            // The checks above may suspend, so the review is launched on the main thread.
            withContext(Dispatchers.Main) {
                inAppReview.launchReview(context) {
                    // introCompleted is read when the callback runs, not when the review starts.
                    if (reviewShown && introCompleted) showRateUsPrompt()
                }
            }
        }
    }

    /**
     * Each call builds a new StateFlow that starts collecting at once and holds false until the
     * gateway's first value arrives.
     */
    fun getCloakingState(): StateFlow<Boolean> = cloakingGateway.isCloakingEnabled()
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)


    private fun trackClicked(pageNumber: Int) {
        viewModelScope.launch {

            // Events are sent only while the stored launch count is at most 1.
            if (rateUsGateway.observeAppLaunches().first() > 1) return@launch

            // The second null check keeps a map another coroutine stored while this one was
            // suspended in first(), so its marks are not lost.
            if (clickedScreens == null) {
                val loadedClicked = rateUsGateway.observeContinueClickedMap().first().toMutableMap()
                if (clickedScreens == null) clickedScreens = loadedClicked
            }
            if (clickedScreens?.get(pageNumber) == true) return@launch

            clickedScreens?.set(pageNumber, true)
            // The screen number is one-based: page 0 is sent as 1.
            themeRepository.tracker().trackEventWithProperties(
                "intro_continue_clicked", mapOf(
                    "event_properties__intro_screen_number" to pageNumber.inc(),
                ),
                AnalyticsProvider.KINESIS
            )
        }
    }

    private fun trackIntroShown(index: Int) {
        viewModelScope.launch {

            if (rateUsGateway.observeAppLaunches().first() > 1) return@launch

            if (shownScreens == null) {
                val loadedShown = rateUsGateway.observeScreenShownMap().first().toMutableMap()
                if (shownScreens == null) shownScreens = loadedShown
            }

            if (shownScreens?.get(index) == true) return@launch
            shownScreens?.set(index, true)
            themeRepository.tracker().trackEventWithProperties(
                "intro_shown", mapOf(
                    "event_properties__intro_screen_number" to index.inc(),
                ),
                AnalyticsProvider.KINESIS
            )
        }
    }

    /**
     * Only stores the rate-us launch, which makes later requestInAppReview calls return early.
     */
    private fun showRateUsPrompt() {
        viewModelScope.launch {
            rateUsGateway.setRateUsLaunched()
        }
    }

    /**
     * No upper bound is checked: page 4 sets index 5.
     */
    private fun showNextScreen(page: Int) {
        mutableScreenIndex.value = page + 1
    }

    companion object

}
