/*
 * Builds a storybook screen listing preview entries for paywall, offer and cancel-flow screens,
 * each fed from a fixed list of sample scenarios declared further down. Tapping an entry stores
 * that entry's composable in one shared nullable state. While the state is set, the screen draws
 * only the stored preview; clearing it brings the list back. The same state decides which back
 * callback is registered. Offer previews send their close action through a confirmation dialog
 * that may clear it. The scenario lists are private vals of hard-coded texts, prices and flags
 * passed straight into the previewed screens.
 */
package app.storybook

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import app.braberel.OneTimeOfferVea004
import app.dialog.AppDialog
import app.dialog.DialogState
import app.dialog.DialogType
import paywall.SecondStepPriceScreen
import app.navigation2.FeatureNavigatorViewModel
import app.theme4.Dimens
import app.theme4.SnackbarState
import app.ui.interactive.textAndIconPlate
import common.screenBackground
import app.pricing.constraints.NewPriceScreen
import app.annual.SwitchToAnnualScreenInternal
import locals.LocalAppTheme
import app.device2.ScreenType
import app.winback.WinbackScreen
import app.layout.TalleVexViewModel.Offer
import cancelflow.FirstCancelFlowScreenInternal
import cancelflow.FourthCancelFlowScreenInternal
import cancelflow.LtoOfferViewModel
import cancelflow.NewLtoScreenInternal
import cancelflow.ThirdCancelFlowScreenInternal
import cancelflow.CancelReason
import cancelflow.SecondCancelFlowScreenInternal
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import theme.AppTheme
import app.res.ResourceIds

/**
 * strings defaults to the LocalAppTheme theme and is handed to every preview as its theme. The
 * navigator view model is the one Koin provides under the "root" qualifier, and only the
 * no-preview back callback uses it.
 */
@Composable
fun StoryBookCommonPaywallsScreen(
    strings: AppTheme = LocalAppTheme.current,
    navigatorViewModel: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root"))
) {
    // Holds the preview being shown, or null for the list. Every entry, the back handling and the
    // close dialog read or write this one piece of state. Because it is remembered, the choice
    // survives recomposition.
    val disclaimer = remember { mutableStateOf<(@Composable () -> Unit)?>(null) }
    // A remembered lambda that sets the preview back to null, which sends the screen back to the
    // list on the next recomposition. Remembering it keeps the same instance across
    // recompositions. It is passed as the close or back handler to the previews that don't use the
    // dialog.
    val features = remember { { disclaimer.value = null } }
    // This may be null when no owner is provided in the composition; the safe calls below then
    // register nothing.
    val backDispatcherOwner = LocalOnBackPressedDispatcherOwner.current

    // Back closes the opened preview, or leaves the storybook when no preview is shown.
    DisposableEffect(disclaimer.value, backDispatcherOwner) {
        // The effect is keyed on the preview value, so each time a preview opens or closes, the
        // old callback is disposed and a fresh one matching the new state is built. As the most
        // recently added callback on the dispatcher, it takes precedence over callbacks that were
        // registered earlier.
        val callback = if (disclaimer.value == null) {
            DismissOnBackCallback(navigatorViewModel)
        } else {
            InvokeOnBackCallback(features)
        }
        backDispatcherOwner?.onBackPressedDispatcher?.addCallback(callback)
        // Removing the callback on dispose keeps at most one callback from this effect on the
        // dispatcher. Without it, every preview change would stack another enabled callback that
        // stays active.
        onDispose { callback.remove() }
    }

    // The close-confirmation flow of the offers: the close action only opens the CLOSE_LTO
    // dialog; its positive action hides the dialog and keeps the preview open, its negative action
    // hides it and clears the preview, which returns to the list.
    @Composable
    fun withCloseDialog(content: @Composable (onClose: () -> Unit) -> Unit) {
        // This is remembered inside the preview's composition, so each offer preview starts with
        // its own hidden dialog. That state is dropped once the preview stops being composed.
        val dialogState = remember { mutableStateOf(DialogState(show = false)) }

        // AppDialog is composed ahead of the content on every recomposition and always receives
        // the current state. Replacing dialogState.value is therefore what changes the dialog, not
        // any call made on it.
        AppDialog(dialogState.value)

        // The lambda passed to content is the onClose that the previewed screen invokes. Each call
        // replaces the whole DialogState with one carrying show = true, the CLOSE_LTO type and the
        // two actions defined here.
        content {
            dialogState.value = DialogState(
                show = true,
                dialogType = DialogType.CLOSE_LTO,
                onPositiveAction = { dialogState.value = DialogState(show = false) },
                onNegativeAction = {
                    dialogState.value = DialogState(show = false)
                    disclaimer.value = null
                }
            )
        }
    }

    // Scrollable launcher list. Every entry uses the same theme colours; only the label and the
    // stored preview differ.
    @Composable
    fun entry(label: String, preview: @Composable () -> Unit) = textAndIconPlate(
        text = label,
        textColor = strings.plateTextColor(),
        backgroundColor = strings.plateBackgroundColorRes(),
        showRoundedCorners = false,
        leadingColor = colorResource(strings.plateLeadingTint()),
        trailingColor = Color.Transparent,
    ) {
        // Stores the preview lambda itself, not its result. On the next recomposition the value is
        // non-null, so the early-return branch below draws the preview instead of the list.
        disclaimer.value = preview
    }

    // An open preview replaces the whole list instead of drawing over it.
    val preview = disclaimer.value
    // Read into a local first, because a MutableState's value property can't be smart-cast after
    // the null check.
    if (preview != null) {
        // The preview is invoked at this fixed spot in the composition. Any remember calls inside
        // it keep their values for as long as the same preview stays open, and lose them once it
        // is cleared.
        preview()
        // Returning here skips the Column entirely, so the list leaves the composition while a
        // preview is open rather than sitting hidden beneath it.
        return
    }

    // Padding is applied before verticalScroll, so the screen padding and system-bar insets stay
    // fixed around the scrolling area instead of scrolling with the entries.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .screenBackground(strings.backgroundColor())
            .systemBarsPadding()
            .padding(Dimens.screenPadding)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // One entry per scenario, in list order. The label joins the screen name and the scenario
        // name, e.g. "NewPriceScreen - Default State (Small Screen)".
        paywallScenarios.forEach { scenario ->
            entry("NewPriceScreen - ${scenario.name}") {
                // The selection starts from the scenario's product id, and onProductClick
                // overwrites it, so tapping a plate changes the selection while the preview is
                // open. Reopening the preview starts again from the scenario value.
                val selected = remember { mutableStateOf(scenario.selectedProduct) }

                // The arguments are positional. The second one is the negation of isSmallScreen,
                // so a small-screen sample passes false there. Each plate's pair becomes two
                // strings through texts(); for example, "2" to "$0.96" arrives as ("2", "$0.96").
                NewPriceScreen(
                    strings,
                    !scenario.isSmallScreen,
                    scenario.canRestore,
                    scenario.canLogin,
                    scenario.canClose,
                    scenario.discountPercent,
                    selected.value,
                    onCloseClick = features,
                    onProductClick = { selected.value = it },
                    bannerState = scenario.snackbarState,
                    firstProduct = scenario.center.texts(),
                    secondProduct = scenario.left.texts(),
                    thirdProduct = scenario.right.texts()
                )
            }
        }

        // Annual-switch previews don't clear the preview directly: their onClose only opens the
        // confirmation dialog built by withCloseDialog.
        switchToAnnualScenarios.forEach { scenario ->
            entry("SwitchToAnnual - ${scenario.name}") {
                withCloseDialog { onClose ->
                    SwitchToAnnualScreenInternal(
                        strings,
                        scenario.countdown,
                        scenario.discount,
                        scenario.isSmallScreen,
                        scenario.weeklyPrice,
                        scenario.pricePerDay,
                        scenario.annualPrice,
                        onClose = onClose
                    )
                }
            }
        }

        // Winback follows the same close-confirmation flow as the annual switch previews.
        winbackScenarios.forEach { scenario ->
            entry("Winback - ${scenario.name}") {
                // The device style is a ScreenType value (COMPACT, MEDIUM or EXPANDED in the
                // samples) rather than the small-screen Boolean the other screens take.
                withCloseDialog { onClose ->
                    WinbackScreen(
                        theme = strings,
                        deviceStyle = scenario.screenType,
                        countdown = scenario.offerCountdown,
                        canShowRestore = scenario.canRestore,
                        selectedOffer = scenario.talleVex,
                        onCloseClick = onClose
                    )
                }
            }
        }

        // Only the first callback returns to the list. The five empty lambdas that follow it make
        // those actions do nothing in the storybook.
        secondStepScenarios.forEach { scenario ->
            entry("SecondStepPaywall - ${scenario.name}") {
                // Unlike NewPriceScreen, this screen receives isSmallScreen as it is, not negated.
                SecondStepPriceScreen(
                    strings,
                    scenario.isSmallScreen,
                    scenario.isFreemium,
                    scenario.snackbarState,
                    features,
                    {},
                    {},
                    {},
                    {},
                    {},
                    scenario.restore,
                    scenario.price,
                    scenario.subscriptionStartData
                )
            }
        }

        // The same close-confirmation flow as above, triggered from the close action of the offer
        // screen.
        oneTimeOfferScenarios.forEach { scenario ->
            entry("OneTimeOfferVea004 - ${scenario.name}") {
                // isPaid receives the scenario's isLargeScreen flag, so the "Small Screen" sample
                // passes isPaid = false.
                withCloseDialog { onClose ->
                    OneTimeOfferVea004(
                        theme = strings,
                        isPaid = scenario.isLargeScreen,
                        oldWeekPrice = scenario.oldWeekPrice,
                        newWeekPrice = scenario.newWeekPrice,
                        yearPrice = scenario.yearPrice,
                        onCloseClick = onClose
                    )
                }
            }
        }

        // A single entry with no scenarios. Close clears the preview directly.
        entry("FirstCancelFlowScreen") {
            FirstCancelFlowScreenInternal(theme = strings, onCrossClick = features)
        }

        // This is also a single entry; its onClose clears the preview directly, without the
        // dialog.
        entry("We are sorry to see you go - FourthCancelFlowScreen") {
            FourthCancelFlowScreenInternal(theme = strings, onClose = features)
        }

        cancelFlowScenarios.forEach { scenario ->
            entry("SecondCancelFlowScreen - ${scenario.name}") {
                // Seeded from the scenario's selected reason, which is null in two of the samples.
                val selectedDiscount = remember { mutableStateOf(scenario.selectedItem) }

                // features is the sixth argument, so that callback returns to the list. The
                // selection callback looks up the tapped id with firstOrNull over
                // scenario.reasons. In the default sample, id 3 selects discountOptions[2]. An id
                // with no match, such as any id in the "Empty reasons list" sample, sets the
                // selection to null.
                SecondCancelFlowScreenInternal(
                    strings,
                    scenario.reasons,
                    selectedDiscount.value,
                    scenario.btnActive,
                    scenario.canShowLTO,
                    features,
                    { reasonId ->
                        selectedDiscount.value = scenario.reasons.firstOrNull { it.reasonId == reasonId }
                    }
                )
            }
        }

        commentScenarios.forEach { scenario ->
            entry("ThirdCancelFlowScreen - ${scenario.name}") {
                // The comment text is held here, seeded from the scenario. onCommentChange writes
                // each edit back, so typed text appears on the next recomposition and stays until
                // the preview closes.
                val comment = remember { mutableStateOf(scenario.commentText) }

                // onBack clears the preview directly, returning to the list without a confirmation
                // dialog.
                ThirdCancelFlowScreenInternal(
                    theme = strings,
                    comment = comment.value,
                    onCommentChange = { comment.value = it },
                    onBack = features
                )
            }
        }

        // The same close-confirmation flow, from the offer's decline.
        ltoScenarios.forEach { scenario ->
            entry("NewLTO - ${scenario.name}") {
                withCloseDialog { onClose ->
                    NewLtoScreenInternal(
                        strings,
                        scenario.state,
                        scenario.snackBarState,
                        onDecline = onClose
                    )
                }
            }
        }
    }
}

/** The price plates' texts: a scenario's pair, whatever its element types. */
private fun Pair<*, *>.texts(): Pair<String, String> = first.toString() to second.toString()

/** One switch-to-annual sample: its countdown, discount, screen size and the three prices shown. */
private data class SwitchToAnnualScenario(
    val name: String,
    val countdown: String,
    val discount: Int,
    val isSmallScreen: Boolean,
    val weeklyPrice: String,
    val pricePerDay: String,
    val annualPrice: String,
)

/**
 * Shared content for three of the four LTO samples. Every field is a String, including the prices,
 * the weekly price parts and the discount percent.
 */
private val sampleTrialProduct = LtoOfferViewModel.Content(
    newProductId = "1_year_9.99_trial",
    newProductPrice = "49.99",
    newProductPricePerWeek = "0.40",
    integerPricePerWeek = "0",
    newProductDiscountPercent = "40",
    oldProductPrice = "89",
    nonIntegerPricePerWeek = "9.99",
    currencySign = "$",
)

/**
 * Four LTO samples, each changing one thing from the default: the compactScreen flag, a visible
 * snackbar with a message, or a different set of prices and discount.
 */
private val ltoScenarios = listOf(
    NewLTOScreenTestScenario(
        name = "Default",
        state = sampleTrialProduct,
        snackBarState = SnackbarState(show = false),
        compactScreen = false
    ),
    NewLTOScreenTestScenario(
        name = "Compact Screen",
        state = sampleTrialProduct,
        snackBarState = SnackbarState(show = false),
        compactScreen = true
    ),
    NewLTOScreenTestScenario(
        name = "With Snackbar",
        state = sampleTrialProduct,
        snackBarState = SnackbarState(
            show = true,
            message = "Error message"
        ),
        compactScreen = false
    ),
    NewLTOScreenTestScenario(
        name = "Different Content",
        state = LtoOfferViewModel.Content(
            newProductId = "1_year_9.99_trial",
            newProductPrice = "29.99",
            newProductPricePerWeek = "0.20",
            integerPricePerWeek = "0",
            newProductDiscountPercent = "20",
            oldProductPrice = "50",
            nonIntegerPricePerWeek = "5.99",
            currencySign = "$",
        ),
        snackBarState = SnackbarState(show = false),
        compactScreen = false
    ),
)

/**
 * Seven price-screen samples. Most select product "2", the id of the center plate; "Different
 * Discount" selects "1", the left plate. The last two test layout limits, one with very long
 * prices and one with an empty discount and an empty left price.
 */
private val paywallScenarios = listOf(
    NewPriceScreenTestScenario(
        name = "Default State (Small Screen)",
        isSmallScreen = true,
        canRestore = true,
        canLogin = true,
        canClose = true,
        discountPercent = "80%",
        selectedProduct = "2",
        snackbarState = SnackbarState(show = false),
        center = "2" to "\$0.96",
        left = "1" to "\$1.99",
        right = "3" to "\$0.50"
    ),
    NewPriceScreenTestScenario(
        name = "Default State (Large Screen)",
        isSmallScreen = false,
        canRestore = true,
        canLogin = true,
        canClose = true,
        discountPercent = "80%",
        selectedProduct = "2",
        snackbarState = SnackbarState(show = false),
        center = "2" to "\$0.96",
        left = "1" to "\$1.99",
        right = "3" to "\$0.50"
    ),
    NewPriceScreenTestScenario(
        name = "No Action Buttons",
        isSmallScreen = true,
        canRestore = false,
        canLogin = false,
        canClose = false,
        discountPercent = "80%",
        selectedProduct = "2",
        snackbarState = SnackbarState(show = false),
        center = "2" to "\$0.96",
        left = "1" to "\$1.99",
        right = "3" to "\$0.50"
    ),
    NewPriceScreenTestScenario(
        name = "With Snackbar Error",
        isSmallScreen = true,
        canRestore = true,
        canLogin = true,
        canClose = true,
        discountPercent = "80%",
        selectedProduct = "2",
        snackbarState = SnackbarState(show = true, message = "Something went wrong"),
        center = "2" to "\$0.96",
        left = "1" to "\$1.99",
        right = "3" to "\$0.50"
    ),
    NewPriceScreenTestScenario(
        name = "Different Discount",
        isSmallScreen = true,
        canRestore = true,
        canLogin = true,
        canClose = true,
        discountPercent = "50%",
        selectedProduct = "1",
        snackbarState = SnackbarState(show = false),
        center = "2" to "\$1.50",
        left = "1" to "\$2.99",
        right = "3" to "\$0.99"
    ),
    NewPriceScreenTestScenario(
        name = "Long String Values",
        isSmallScreen = true,
        canRestore = true,
        canLogin = true,
        canClose = true,
        discountPercent = "SAVE 99.9999%",
        selectedProduct = "2",
        snackbarState = SnackbarState(show = false),
        center = "2" to "\$999,999,999.99",
        left = "1" to "\$1,234,567,890.12",
        right = "3" to "\$0.000000001"
    ),
    NewPriceScreenTestScenario(
        name = "Short and Empty String Values",
        isSmallScreen = true,
        canRestore = true,
        canLogin = true,
        canClose = true,
        discountPercent = "",
        selectedProduct = "2",
        snackbarState = SnackbarState(show = false),
        center = "2" to "\$1",
        left = "1" to "",
        right = "3" to "\$9"
    )
)

/**
 * Comment samples: an empty text, a short one, and one long enough to span several lines.
 */
private val commentScenarios = listOf(
    ThirdCancelFlowScreenTestScenario("Default", ""),
    ThirdCancelFlowScreenTestScenario("With some text", "This is a comment"),
    ThirdCancelFlowScreenTestScenario("With long text", "This is a very long comment that should wrap to multiple lines and test the layout constraints of the text field.")
)

/**
 * Discount is an Int, while the countdown and prices are preformatted strings. The samples cover
 * both screen sizes, discounts of 0, 10, 50, 89 and 99, and a countdown with an hours part.
 */
private val switchToAnnualScenarios = listOf(
    SwitchToAnnualScenario(
        name = "Default State (Small Screen)",
        countdown = "34:34",
        discount = 89,
        isSmallScreen = true,
        weeklyPrice = "$9.99",
        pricePerDay = "$0.40",
        annualPrice = "$49.99"
    ),
    SwitchToAnnualScenario(
        name = "Default State (Large Screen)",
        countdown = "34:34",
        discount = 89,
        isSmallScreen = false,
        weeklyPrice = "$9.99",
        pricePerDay = "$0.40",
        annualPrice = "$49.99"
    ),
    SwitchToAnnualScenario(
        name = "Low Discount",
        countdown = "10:00",
        discount = 10,
        isSmallScreen = true,
        weeklyPrice = "$5.00",
        pricePerDay = "$4.50",
        annualPrice = "$234.00"
    ),
    SwitchToAnnualScenario(
        name = "High Discount",
        countdown = "59:59",
        discount = 99,
        isSmallScreen = false,
        weeklyPrice = "$100.00",
        pricePerDay = "$1.00",
        annualPrice = "$52.00"
    ),
    SwitchToAnnualScenario(
        name = "Long String Values",
        countdown = "999:59:59",
        discount = 50,
        isSmallScreen = true,
        weeklyPrice = "$9,999,999.99",
        pricePerDay = "$4,999,999.99",
        annualPrice = "$259,999,999.99"
    ),
    SwitchToAnnualScenario(
        name = "Zero Discount",
        countdown = "00:00",
        discount = 0,
        isSmallScreen = true,
        weeklyPrice = "$10.00",
        pricePerDay = "$10.00",
        annualPrice = "$520.00"
    )
)

/**
 * Seven second-step samples that cross screen size with the freemium flag, plus snackbar,
 * no-restore and long price-and-date cases. The freemium samples show a price of "$0.00", and all
 * but the last share the "20 Dec" start date.
 */
private val secondStepScenarios = listOf(
    SecondStepPaywallTestScenario(
        name = "Default State (Large Screen)",
        isSmallScreen = false,
        isFreemium = false,
        snackbarState = SnackbarState(show = false),
        restore = true,
        price = "$9.99",
        subscriptionStartData = "20 Dec"
    ),
    SecondStepPaywallTestScenario(
        name = "Small Screen",
        isSmallScreen = true,
        isFreemium = false,
        snackbarState = SnackbarState(show = false),
        restore = true,
        price = "$9.99",
        subscriptionStartData = "20 Dec"
    ),
    SecondStepPaywallTestScenario(
        name = "Freemium (Large Screen)",
        isSmallScreen = false,
        isFreemium = true,
        snackbarState = SnackbarState(show = false),
        restore = true,
        price = "$0.00",
        subscriptionStartData = "20 Dec"
    ),
    SecondStepPaywallTestScenario(
        name = "Freemium (Small Screen)",
        isSmallScreen = true,
        isFreemium = true,
        snackbarState = SnackbarState(show = false),
        restore = true,
        price = "$0.00",
        subscriptionStartData = "20 Dec"
    ),
    SecondStepPaywallTestScenario(
        name = "With Snackbar Error",
        isSmallScreen = false,
        isFreemium = false,
        snackbarState = SnackbarState(show = true, message = "An error occurred"),
        restore = true,
        price = "$9.99",
        subscriptionStartData = "20 Dec"
    ),
    SecondStepPaywallTestScenario(
        name = "No Restore",
        isSmallScreen = false,
        isFreemium = false,
        snackbarState = SnackbarState(show = false),
        restore = false,
        price = "$9.99",
        subscriptionStartData = "20 Dec"
    ),
    SecondStepPaywallTestScenario(
        name = "Long Price and Date",
        isSmallScreen = false,
        isFreemium = false,
        snackbarState = SnackbarState(show = false),
        restore = true,
        price = "$9,999,999.99",
        subscriptionStartData = "31 December 2099"
    )
)

/**
 * Five one-time-offer samples covering both screen sizes, higher prices, very long prices, and a
 * last sample with all three prices empty.
 */
private val oneTimeOfferScenarios = listOf(
    OneTimeOfferVea004TestScenario(
        name = "Default State (Large Screen)",
        isLargeScreen = true,
        oldWeekPrice = "$0.49",
        newWeekPrice = "$9.99",
        yearPrice = "$49.99"
    ),
    OneTimeOfferVea004TestScenario(
        name = "Small Screen",
        isLargeScreen = false,
        oldWeekPrice = "$0.49",
        newWeekPrice = "$9.99",
        yearPrice = "$49.99"
    ),
    OneTimeOfferVea004TestScenario(
        name = "High Prices",
        isLargeScreen = true,
        oldWeekPrice = "$9.99",
        newWeekPrice = "$99.99",
        yearPrice = "$499.99"
    ),
    OneTimeOfferVea004TestScenario(
        name = "Long String Values",
        isLargeScreen = false,
        oldWeekPrice = "$1,234,567.89",
        newWeekPrice = "$9,876,543.21",
        yearPrice = "$99,999,999.99"
    ),
    OneTimeOfferVea004TestScenario(
        name = "Empty Price Values",
        isLargeScreen = true,
        oldWeekPrice = "",
        newWeekPrice = "",
        yearPrice = ""
    )
)

/**
 * Ten cancel reasons with ids 1 to 10 in list order, so discountOptions[i] has id i + 1. The
 * second-cancel-flow samples share this list and pick their initial selection from it by index.
 */
private val discountOptions = listOf(
    CancelReason(1, ResourceIds.cancelReason1Title, ResourceIds.cancelReason1Subtitle),
    CancelReason(2, ResourceIds.cancelReason2Title, ResourceIds.cancelReason2Subtitle),
    CancelReason(3, ResourceIds.cancelReason3Title, ResourceIds.cancelReason3Subtitle),
    CancelReason(4, ResourceIds.cancelReason4Title, ResourceIds.cancelReason4Subtitle),
    CancelReason(5, ResourceIds.cancelReason5Title, ResourceIds.cancelReason5Subtitle),
    CancelReason(6, ResourceIds.cancelReason6Title, ResourceIds.cancelReason6Subtitle),
    CancelReason(7, ResourceIds.cancelReason7Title, ResourceIds.cancelReason7Subtitle),
    CancelReason(8, ResourceIds.cancelReason8Title, ResourceIds.cancelReason8Subtitle),
    CancelReason(9, ResourceIds.cancelReason9Title, ResourceIds.cancelReason9Subtitle),
    CancelReason(10, ResourceIds.cancelReason10Title, ResourceIds.cancelReason10Subtitle)
)

/**
 * Five samples: the first reason preselected, no selection, an active button with the third
 * reason, LTO enabled with the fourth reason, and an empty reasons list with nothing selected.
 */
private val cancelFlowScenarios = listOf(
    SecondCancelFlowScreenTestScenario(
        name = "Default",
        reasons = discountOptions,
        selectedItem = discountOptions[0],
        btnActive = false,
        canShowLTO = false
    ),
    SecondCancelFlowScreenTestScenario(
        name = "No item selected",
        reasons = discountOptions,
        selectedItem = null,
        btnActive = false,
        canShowLTO = false
    ),
    SecondCancelFlowScreenTestScenario(
        name = "Button Active",
        reasons = discountOptions,
        selectedItem = discountOptions[2],
        btnActive = true,
        canShowLTO = false
    ),
    SecondCancelFlowScreenTestScenario(
        name = "Can Show LTO",
        reasons = discountOptions,
        selectedItem = discountOptions[3],
        btnActive = true,
        canShowLTO = true
    ),
    SecondCancelFlowScreenTestScenario(
        name = "Empty reasons list",
        reasons = emptyList(),
        selectedItem = null,
        btnActive = false,
        canShowLTO = false
    )
)

/**
 * Six winback samples covering all three ScreenType values, a no-restore case, a countdown with an
 * hours part and a very long product name. Every Offer leaves oldPrice empty, and all but the last
 * place the currency sign after the number.
 */
private val winbackScenarios = listOf(
    WinbackConstraintTestScenario(
        name = "Medium Screen - Default",
        screenType = ScreenType.MEDIUM,
        offerCountdown = "14:30",
        canRestore = true,
        talleVex = Offer(
            productItem = "annual",
            newPrice = "1430$",
            oldPrice = "",
            newWeekPrice = "220$"
        )
    ),
    WinbackConstraintTestScenario(
        name = "Compact Screen",
        screenType = ScreenType.COMPACT,
        offerCountdown = "10:00",
        canRestore = true,
        talleVex = Offer(
            productItem = "annual",
            newPrice = "1000$",
            oldPrice = "",
            newWeekPrice = "200$"
        )
    ),
    WinbackConstraintTestScenario(
        name = "Expanded Screen",
        screenType = ScreenType.EXPANDED,
        offerCountdown = "29:59",
        canRestore = true,
        talleVex = Offer(
            productItem = "annual",
            newPrice = "2000$",
            oldPrice = "",
            newWeekPrice = "400$"
        )
    ),
    WinbackConstraintTestScenario(
        name = "No Restore",
        screenType = ScreenType.MEDIUM,
        offerCountdown = "05:00",
        canRestore = false,
        talleVex = Offer(
            productItem = "annual",
            newPrice = "500$",
            oldPrice = "",
            newWeekPrice = "100$"
        )
    ),
    WinbackConstraintTestScenario(
        name = "Long Countdown",
        screenType = ScreenType.COMPACT,
        offerCountdown = "99:59:59",
        canRestore = true,
        talleVex = Offer(
            productItem = "annual",
            newPrice = "9999$",
            oldPrice = "",
            newWeekPrice = "1999$"
        )
    ),
    WinbackConstraintTestScenario(
        name = "Long Price Values",
        screenType = ScreenType.MEDIUM,
        offerCountdown = "12:00",
        canRestore = true,
        talleVex = Offer(
            productItem = "annual_subscription_product_with_a_very_long_name",
            newPrice = "$9,999,999.99",
            oldPrice = "",
            newWeekPrice = "$19,999,999.99"
        )
    )
)
