/*
 * Runs a short intro questionnaire and reports user choices to analytics. The state flow holds the
 * current screen and the ids of the selected options. onEvent updates the selection, moves from
 * the first screen to one of three follow-up screens, and sends integer codes to a channel that
 * the UI collects. The helper methods send "shown" and "continue" analytics events, and the event
 * names differ only between the first screen (id 1) and every later screen.
 */
package app.ui.common

import analytics.AnalyticsProvider
import androidx.annotation.StringRes
import app.base.BaseViewModel
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import app.res.ResourceIds

class IntroViewModel : BaseViewModel() {

    /**
     * Option ids restart at 1 on each screen, so a selected id has meaning only together with the
     * screen that is current. All three follow-up screens share questionNumber 2 and the same
     * caption. The titleAsString values are sent to analytics as the answer text.
     */
    companion object {
        val screenLocation = ScreenData(
            id = 1,
            titleId = ResourceIds.locationTitle,
            captionId = ResourceIds.locationCaption,
            questionNumber = 1,
            options = listOf(
                Vea12Option(
                    1,
                    ResourceIds.optionChangeLocation,
                    titleAsString = "To change my location",
                ),
                Vea12Option(
                    2,
                    ResourceIds.optionStayPrivateOnline,
                    titleAsString = "To stay private online",
                ),
                Vea12Option(
                    3,
                    ResourceIds.optionStaySafeOnPublicWifi,
                    titleAsString = "To stay safe on public Wi-Fi",
                ),
            ).toPersistentList()
        )
        val screenPrivacy = ScreenData(
            id = 2,
            titleId = ResourceIds.privacyTitle,
            captionId = ResourceIds.captionSelectOptions,
            questionNumber = 2,
            options = listOf(
                Vea12Option(
                    1,
                    ResourceIds.optionBeingTrackedByWebsites,
                    titleAsString = "Being tracked by websites",
                ),
                Vea12Option(
                    2,
                    ResourceIds.optionHidingActivityFromIsp,
                    titleAsString = "Hiding activity from ISP",
                ),
                Vea12Option(
                    3,
                    ResourceIds.optionProtectingPersonalData,
                    titleAsString = "Protecting personal data",
                ),
            ).toPersistentList()
        )
        val screenContent = ScreenData(
            id = 3,
            titleId = ResourceIds.contentTitle,
            captionId = ResourceIds.captionSelectOptions,
            questionNumber = 2,
            options = listOf(
                Vea12Option(
                    1,
                    ResourceIds.optionPreventTracking,
                    titleAsString = "Prevent tracking",
                ),
                Vea12Option(
                    2,
                    ResourceIds.optionAccessBlockedContent,
                    titleAsString = "Access blocked content",
                ),
                Vea12Option(
                    3,
                    ResourceIds.optionLocationBasedOffers,
                    titleAsString = "Access location-based offers",
                ),
                Vea12Option(
                    4,
                    ResourceIds.optionAdultContent,
                    titleAsString = "Get access to adult content",
                )
            ).toPersistentList()
        )
        val screenSecurity = ScreenData(
            id = 4,
            titleId = ResourceIds.securityTitle,
            captionId = ResourceIds.captionSelectOptions,
            questionNumber = 2,
            options = listOf(
                Vea12Option(
                    1,
                    ResourceIds.optionHackersStealingInfo,
                    titleAsString = "Hackers stealing info",
                ),
                Vea12Option(
                    2,
                    ResourceIds.optionUnsecuredNetworks,
                    titleAsString = "Unsecured networks",
                ),
                Vea12Option(
                    3,
                    ResourceIds.optionMalwareOrViruses,
                    titleAsString = "Malware or viruses",
                )
            ).toPersistentList()
        )
    }

    /**
     * A new ScreenState built from screen data alone starts with no selection, so moving to
     * another screen always clears the previous answers.
     */
    data class ScreenState(
        val currentScreenData: ScreenData,
        val selectedOptionId: PersistentList<Int> = emptyList<Int>().toPersistentList(),
    )

    data class ScreenData(
        val id: Int,
        @StringRes val titleId: Int,
        @StringRes val captionId: Int,
        val questionNumber: Int,
        val options: PersistentList<Vea12Option>,
    )

    /**
     * The flow starts on screenLocation, which the init block's tracking call depends on.
     */
    private val stateFlow = MutableStateFlow(ScreenState(currentScreenData = screenLocation))
    val state = stateFlow

    /**
     * With an unlimited channel, trySend always succeeds and values wait until a collector
     * receives them.
     */
    private val eventChannel = Channel<Int>(Channel.UNLIMITED)
    /**
     * receiveAsFlow delivers each sent code to one collector only, so codes are consumed rather
     * than replayed.
     */
    val events = eventChannel.receiveAsFlow()

    init {
        // The starting screen is never reached through ContinueClicked, so its "shown" event has
        // to be sent here.
        trackScreenShown(screenLocation.id)
    }

    private fun trackContinueClicked() {
        val currentState = state.value
        themeRepository.tracker().trackEventWithProperties(
            eventName = if (currentState.currentScreenData.id == 1) {
                "Intro 4 continue button clicked"
            } else {
                "Intro 5 continue button clicked"
            },
            eventPropertiesMap = mapOf(
                "answer" to currentState.currentScreenData.options
                    .filter { currentState.selectedOptionId.contains(it.id) }
                    .joinToString { it.titleAsString },
            ),
            AnalyticsProvider.AMPLITUDE,
        )
    }

    private fun trackScreenShown(screenId: Int) {
        themeRepository.tracker().trackEvent(
            eventName = if (screenId == 1) "intro 4 shown" else "intro 5 shown",
            AnalyticsProvider.AMPLITUDE,
        )
    }

    fun onEvent(event: UiEvent) {
        when (event) {
            is UiEvent.OptionClicked -> {
                stateFlow.update { currentState ->
                    val selectedOptions = currentState.selectedOptionId.toMutableList()
                    // The first screen allows a single choice, the following ones several.
                    if (currentState.currentScreenData.id == 1) {
                        // Single choice: clicking the chosen option clears it, and clicking
                        // another option replaces it. For example, [2] becomes [3] after clicking
                        // 3, and then [] after clicking 3 again.
                        if (selectedOptions.contains(event.id)) {
                            // On a MutableList<Int>, remove with an Int argument removes that
                            // element, not the item at that index.
                            selectedOptions.remove(event.id)
                        } else {
                            selectedOptions.clear()
                            selectedOptions.add(event.id)
                        }
                    } else {
                        // Multiple choice: each click toggles that id in or out, and the other
                        // selected ids are kept.
                        if (selectedOptions.contains(event.id)) {
                            selectedOptions.remove(event.id)
                        } else {
                            selectedOptions.add(event.id)
                        }
                    }
                    currentState.copy(
                        selectedOptionId = selectedOptions.toPersistentList()
                    )
                }
            }

            is UiEvent.LogInClicked -> {
                // After the tracking call, code 1 is sent to the UI through the channel.
                themeRepository.tracker().logEventWithProperty("Log In button clicked", "placement", "INTRO", amplitudes)
                eventChannel.trySend(1)
            }

            is UiEvent.ContinueClicked -> {
                stateFlow.update { currentState ->
                    trackContinueClicked()
                    if (currentState.currentScreenData.id == 1) {
                        // Only the first selected id picks the next screen: 1 leads to
                        // screenContent (id 3), 2 to screenPrivacy (id 2), and 3 to screenSecurity
                        // (id 4). With nothing selected the state stays the same.
                        val nextState = when (currentState.selectedOptionId.firstOrNull()) {
                            1 -> ScreenState(screenContent)
                            2 -> ScreenState(screenPrivacy)
                            3 -> ScreenState(screenSecurity)
                            else -> currentState
                        }
                        // This also runs when the state did not change, so a continue click with
                        // no selection sends "intro 4 shown" again.
                        trackScreenShown(nextState.currentScreenData.id)
                        nextState
                    } else if (currentState.currentScreenData.id == 3) {
                        eventChannel.trySend(3)
                        currentState
                    } else {
                        eventChannel.trySend(2)
                        currentState
                    }
                }
            }
        }
    }
}
