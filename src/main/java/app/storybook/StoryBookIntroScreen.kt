/*
 * Builds a catalog screen that lists tappable plates for previewing intro screens with fixed
 * sample data. Every plate works the same way: its click handler stores a composable lambda in
 * dialogContent, and the full-size Box declared after the Column invokes that lambda, drawing it
 * over the list. Calling dismissSheet sets dialogContent back to null, which removes the overlay
 * along with any state remembered inside it. The Vea12 option previews hold their selection
 * locally and change it in response to UiEvent.OptionClicked. The IP and map result previews fill
 * a progress value over ten seconds with LaunchedEffect.
 */
package app.storybook

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import locals.LocalAppTheme
import app.device2.DeviceUtils
import app.device2.ScreenType
import app.theme4.Dimens.screenPadding
import androidx.compose.ui.graphics.Color
import app.flags.CountryFlagResolver
import app.intro.newIntroInternal
import app.ui.interactive.textAndIconPlate
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.delay
import common.screenBackground
import app.ui.common.IntroResultMapContent
import app.ui.common.Vea12IntroResultScreenContent
import app.ui.common.IntroViewModel
import app.ui.common.IpDataViewModel
import app.ui.common.UiEvent
import app.ui.common.TestVea12OnboardingScreenInternal
import org.koin.compose.koinInject
import theme.AppTheme
import themes.DefaultAppTheme
import themes.CustomAppTheme as VariantAppTheme

@Composable
fun StoryBookIntroScreen(
    theme: AppTheme = LocalAppTheme.current,
    device: DeviceUtils = koinInject()
) {

    // Without keys, remember computes the screen type only once for as long as this screen stays
    // in composition, so a later change in screen type does not update isCompact.
    val isCompact by remember { mutableStateOf(device.getScreenType() == ScreenType.COMPACT) }

    // The context is read here in composable scope and later passed to the flag lookup in the map
    // result preview.
    val context = LocalContext.current

    // To show sheet
    var dialogContent by remember { mutableStateOf<(@Composable () -> Unit)?>(null) }

    // Wrapping the lambda in remember keeps the same instance across recompositions. Setting
    // dialogContent to null makes the invoke at the end of the screen draw nothing.
    val dismissSheet: () -> Unit = remember { { dialogContent = null } }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .screenBackground(theme.backgroundColor())
                .padding(screenPadding)
        ) {

            // show list of intro screen buttons

            for (index in 0..5) {
                // The range 0..5 gives six plates labelled 1 to 6, while the index passed on stays
                // zero-based, so "Intro Screen 3" passes 2.
                textAndIconPlate(
                    "Intro Screen ${index + 1}",
                    theme.plateTextColor(),
                    theme.plateColor(),
                    false,
                    colorResource(theme.plateLeadingColor()),
                    Color.Transparent
                ) {
                    // The theme is chosen when the plate is clicked: VariantAppTheme is swapped
                    // for a new DefaultAppTheme, and any other theme is passed through unchanged.
                    val dialogTheme = if (theme is VariantAppTheme) DefaultAppTheme() else theme
                    // Assigning a new lambda replaces whatever overlay is showing, so only one
                    // preview is shown at a time.
                    dialogContent = {
                        SlotScreenContent(dismissSheet) {
                            newIntroInternal(dialogTheme, index, isCompact, debugPanelClick = {})
                        }
                    }
                }
            }

            // show vertical list

            val options = listOf(
                "1. Need VPN" to IntroViewModel.ScreenState(IntroViewModel.screenLocation, persistentListOf(1)),
                "2. Main Privacy Concern" to IntroViewModel.ScreenState(IntroViewModel.screenPrivacy, listOf(1, 3).toPersistentList()),
                "3. Change Location" to IntroViewModel.ScreenState(IntroViewModel.screenContent, persistentListOf()),
                "4. Public Wi-Fi" to IntroViewModel.ScreenState(IntroViewModel.screenSecurity, persistentListOf(2)),
            )

            // Each pair gives a button label and the initial ScreenState, including the
            // preselected option ids, for example 1 and 3 for the privacy screen.
            options.forEach { (text, defaultState) ->
                textAndIconPlate(
                    "Vea12 - $text",
                    theme.plateTextColor(),
                    theme.plateColor(),
                    false,
                    colorResource(theme.plateLeadingColor()),
                    Color.Transparent
                ) {
                    dialogContent = {
                        SlotScreenContent(dismissSheet) {
                            // This state lives only while this overlay is composed. Dismissing
                            // removes it, so reopening the same preview starts again from
                            // defaultState.
                            var selection by remember { mutableStateOf(defaultState) }

                            // Only OptionClicked changes the selection, and every other event is
                            // ignored.
                            TestVea12OnboardingScreenInternal(screenState = selection) { event ->
                                when (event) {
                                    is UiEvent.OptionClicked -> {

                                        // A screen whose data id is 1 is treated as
                                        // single-selection and every other screen as
                                        // multi-selection.
                                        if (selection.currentScreenData.id == 1)  {

                                            // Single-selection -> when OptionClicked, remove others and add new
                                            val newList = selection.selectedOptionId.toMutableList()

                                            // Clicking the option that is already selected clears
                                            // it and leaves an empty list. With [1], clicking 1
                                            // gives [].
                                            if (newList.contains(event.id)) {
                                                newList.remove(event.id)
                                            }
                                            else {
                                                // Any other click replaces the whole list. With [1],
                                                // clicking 3 gives [3].
                                                newList.clear()
                                                newList.add(event.id)
                                            }

                                            // A new state is built with copy and a persistent
                                            // list, and assigning it to selection triggers
                                            // recomposition with the updated selection.
                                            selection = selection.copy(selectedOptionId = newList.toPersistentList())

                                        }
                                        else {

                                            // Multi-selection -> when OptionClicked, add if not included, else, remove if included
                                            val newList = selection.selectedOptionId.toMutableList()

                                            // This works as a toggle on the clicked id only. With
                                            // [1, 3], clicking 2 gives [1, 3, 2], and clicking 1
                                            // then gives [3, 2].
                                            if (newList.contains(event.id)) {
                                                newList.remove(event.id)
                                            }
                                            else {
                                                newList.add(event.id)
                                            }

                                            selection = selection.copy(selectedOptionId = newList.toPersistentList())

                                        }
                                    }
                                    else -> Unit
                                }
                            }
                        }
                    }
                }
            }

            // IP DATA RESULT SCREEN

            val sampleIpData = listOf<Pair<String,IpDataViewModel.IpDataUI>>(
                "Vea12 - IP Result (Normal)" to IpDataViewModel.IpDataUI(
                    ip = "8.8.8.8",
                    city = "Mountain View",
                    region = "California",
                    country = "United States",
                    countryForFlag = "us",
                    isp = "Google LLC",
                    postalCode = "94043"
                ),
                "Vea12 - IP Result (Long)" to IpDataViewModel.IpDataUI(
                    ip = "2001:0db8:85a3:0000:0000:8a2e:0370:7334",
                    city = "Llanfairpwllgwyngyllgogerychwyrndrobwllllantysiliogogogoch",
                    region = "Taumatawhakatangihangakoauauotamateaturipukakapikimaungahoronukupokaiwhenuakitanatahu",
                    country = "The United Kingdom of Great Britain and Northern Ireland",
                    countryForFlag = "gb",
                    isp = "Super Long Internet Service Provider Name for Testing Purposes",
                    postalCode = "LL61 5UJ"
                ),
                "Vea12 - IP Result (Short)" to IpDataViewModel.IpDataUI(
                    ip = "1.1.1.1",
                    city = "LA",
                    region = "CA",
                    country = "USA",
                    countryForFlag = "us",
                    isp = "ISP",
                    postalCode = "90210"
                )
            )

            // One plate is created per fixture: normal, very long and very short values, which
            // test how the result layout handles text of different lengths.
            sampleIpData.forEach { (title, ipData) ->
                textAndIconPlate(
                    title,
                    theme.plateTextColor(),
                    theme.plateColor(),
                    false,
                    colorResource(theme.plateLeadingColor()),
                    Color.Transparent
                ) {
                    dialogContent = {
                        SlotScreenContent(dismissSheet) {
                            // Because progress is remembered inside the overlay, it restarts at 0f
                            // every time the preview is opened.
                            var progress by remember { mutableStateOf(0f) }

                            // Keyed on Unit, the effect runs once per opening and is cancelled
                            // when dismissSheet removes the overlay.
                            LaunchedEffect(Unit) {
                                val totalTime = 10000L
                                val updateInterval = 100L
                                // The number of steps is 10000 / 100 = 100. Step i sets (i + 1) /
                                // 100, so progress jumps to 0.01 at once and reaches 1.0 on the
                                // last step, roughly ten seconds later.
                                val steps = totalTime / updateInterval
                                repeat(steps.toInt()) { i ->
                                    progress = (i + 1).toFloat() / steps
                                    delay(updateInterval)
                                }
                                // After the loop, progress is left at exactly 1f.
                                progress = 1f
                            }

                            Vea12IntroResultScreenContent(
                                progress = progress,
                                ipData = ipData,
                            )
                        }
                    }
                }
            }

            textAndIconPlate(
                "Vea12 - MAP Result Screen Animation",
                theme.plateTextColor(),
                theme.plateColor(),
                false,
                colorResource(theme.plateLeadingColor()),
                Color.Transparent
            ) {
                // This preview follows the same pattern as the IP result previews: its own
                // progress value, restarted on every opening, filled over the same 100 steps.
                dialogContent = {
                    SlotScreenContent(dismissSheet) {
                        var progress by remember { mutableStateOf(0f) }

                        LaunchedEffect(Unit) {
                            val totalTime = 10000L
                            val updateInterval = 100L
                            val steps = totalTime / updateInterval
                            repeat(steps.toInt()) { i ->
                                progress = (i + 1).toFloat() / steps
                                delay(updateInterval)
                            }
                            progress = 1f
                        }

                        // The flag resource for "us" is looked up through the context captured
                        // above and falls back to a default when none is found. The lookup runs
                        // again on every recomposition of this overlay.
                        val flagId = CountryFlagResolver.getFlagResourceIdOrDefault(context, "us")

                        // The location is passed as a pair of the IP string and the flag resource
                        // id.
                        IntroResultMapContent(
                            progress = progress,
                            location = Pair("8.8.8.8", flagId)
                        )
                    }
                }
            }
        }

        // This Box is declared after the Column, so its content is drawn on top of the plate list,
        // and it stays empty while dialogContent is null.
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            dialogContent?.invoke()
        }
    }
}
