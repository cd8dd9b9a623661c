package app.storybook

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import app.braberel.BrabeRelScreen
import app.dialog.AppDialog
import app.dialog.DialogState
import app.dialog.DialogType
import paywall.SecondStepPriceScreen
import app.navigation2.FeatureNavigatorViewModel
import app.theme4.Dimens
import app.theme4.SnackbarState
import app.ui.interactive.InteractiveElement
import app.ui.modifier.themedBackground
import app.pricing.constraints.NewPriceScreen
import app.annual.SwitchToAnnualScreen
import locals.LocalAppTheme
import app.device2.ScreenType
import app.winback.WinbackScreen
import app.winback.WinbackViewModel.Offer
import cancelflow.FirstCancelFlowScreen
import cancelflow.FourthCancelFlowScreen
import cancelflow.LtoOfferViewModel
import cancelflow.NewLtoScreen
import cancelflow.ThirdCancelFlowScreen
import cancelflow.CancelReason
import cancelflow.SecondCancelFlowScreen
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import theme.AppTheme
import app.res.ResourceIds

@Composable
fun StoryBookCommonPaywallsScreen(
    strings: AppTheme = LocalAppTheme.current,
    navigatorViewModel: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root"))
) {
    // Holds the preview drawn over the list; null means only the list is shown. Each click stores
    // a new lambda that captures its own scenario.
    val disclaimer = remember { mutableStateOf<(@Composable () -> Unit)?>(null) }
    // Remembered so the same close action is passed to every preview and back callback across
    // recompositions. It only clears the preview and never navigates.
    val features = remember { { disclaimer.value = null } }
    val backDispatcherOwner = LocalOnBackPressedDispatcherOwner.current

    // Back closes the opened preview, or leaves the storybook when no preview is shown.
    LaunchedEffect(disclaimer.value) {
        // Runs again on every change of the preview. The dispatcher gives a back press to the most
        // recently added enabled callback, so the callback added here takes precedence over those
        // added earlier.
        if (disclaimer.value == null) {
            // With no preview open, back leaves the storybook through the root navigator.
            backDispatcherOwner?.onBackPressedDispatcher?.addCallback(DismissOnBackCallback(navigatorViewModel))
        } else {
            // With a preview open, back only clears it, which brings the list back.
            backDispatcherOwner?.onBackPressedDispatcher?.addCallback(InvokeOnBackCallback(features))
        }
    }

    // Scrollable launcher list. Every entry uses the same theme icons and colours; only the label
    // and the stored preview differ.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .themedBackground(strings.screenBackground)
            .padding(Dimens.screenPadding)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label includes the scenario name, so names within a list should stay distinct to
        // tell the entries apart.
        paywallScenarios.forEach { scenario ->
            InteractiveElement(
                "NewPriceScreen - ${scenario.name}",
                strings.itemStartIconRes,
                strings.itemEndIconRes,
                false,
                false,
                colorResource(strings.itemColorRes),
                Color.White,
                onClick = {
                    disclaimer.value = {
                        val priceText = remember { mutableStateOf(scenario.time) }

                        NewPriceScreen(
                            strings,
                            scenario.small,
                            scenario.phone,
                            scenario.variantB,
                            scenario.termVariant3,
                            scenario.discount,
                            priceText.value,
                            {},
                            {},
                            {},
                            {},
                            features,
                            {},
                            { priceText.value = it },
                            scenario.popup,
                            scenario.cancel,
                            scenario.privacy,
                            scenario.support
                        )
                    }
                }
            )
        }

        // These previews close through a confirmation dialog rather than directly. The dialog
        // state is remembered inside the preview, so it resets whenever the preview is cleared.
        switchToAnnualScenarios.forEach { scenario ->
            InteractiveElement(
                "SwitchToAnnual - ${scenario.name}",
                strings.itemStartIconRes,
                strings.itemEndIconRes,
                false,
                false,
                colorResource(strings.itemColorRes),
                Color.White,
                onClick = {
                    disclaimer.value = {
                        val dialogState = remember { mutableStateOf(DialogState(show = false)) }

                        AppDialog(dialogState.value)

                        SwitchToAnnualScreen(
                            strings,
                            scenario.countdown,
                            scenario.discount,
                            scenario.isSmallScreen,
                            scenario.weeklyPrice,
                            scenario.pricePerDay,
                            scenario.annualPrice,
                            {
                                // The close action only opens the CLOSE_LTO dialog. The positive
                                // action hides the dialog and keeps the preview open. The negative
                                // action hides it and clears the preview, which returns to the
                                // list.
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
                        )
                    }
                }
            )
        }

        // Winback passes its arguments by name and follows the same close-confirmation flow as the
        // annual switch previews.
        winbackScenarios.forEach { scenario ->
            InteractiveElement(
                "Winback - ${scenario.name}",
                strings.itemStartIconRes,
                strings.itemEndIconRes,
                false,
                false,
                colorResource(strings.itemColorRes),
                Color.White,
                onClick = {
                    disclaimer.value = {
                        val dialogState = remember { mutableStateOf(DialogState(show = false)) }

                        AppDialog(dialogState.value)

                        WinbackScreen(
                            deviceStyle = scenario.deviceStyle,
                            countdown = scenario.countdown,
                            canShowRestore = scenario.canShowRestore,
                            selectedOffer = scenario.selectedOffer,
                            onCloseClick = {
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
                        )
                    }
                }
            )
        }

        // No dialog here: the close action is passed straight through, so closing clears the
        // preview at once.
        secondStepScenarios.forEach { scenario ->
            InteractiveElement(
                "SecondStepPaywall - ${scenario.name}",
                strings.itemStartIconRes,
                strings.itemEndIconRes,
                false,
                false,
                colorResource(strings.itemColorRes),
                Color.White,
                onClick = {
                    disclaimer.value = {
                        SecondStepPriceScreen(
                            strings,
                            scenario.compact,
                            scenario.freemium,
                            scenario.snackBarState,
                            features,
                            {},
                            {},
                            {},
                            {},
                            {},
                            scenario.canShowRestore,
                            scenario.annualPrice,
                            scenario.trialDate
                        )
                    }
                }
            )
        }

        // The same close-confirmation flow as above, triggered from the back action of the offer
        // screen.
        oneTimeOfferScenarios.forEach { scenario ->
            InteractiveElement(
                "OneTimeOfferVea004 - ${scenario.name}",
                strings.itemStartIconRes,
                strings.itemEndIconRes,
                false,
                false,
                colorResource(strings.itemColorRes),
                Color.White,
                onClick = {
                    disclaimer.value = {
                        val dialogState = remember { mutableStateOf(DialogState(show = false)) }

                        AppDialog(dialogState.value)

                        BrabeRelScreen(
                            stringResource = strings,
                            freemium = scenario.freemium,
                            premiumPerDayCurrent = scenario.premiumPerDayCurrent,
                            premiumPerDayFreemium = scenario.premiumPerDayFreemium,
                            premiumPerYearCurrent = scenario.premiumPerYearCurrent,
                            onBackClick = {
                                dialogState.value = DialogState(
                                    show = true,
                                    dialogType = DialogType.CLOSE_LTO,
                                    onPositiveAction = { dialogState.value = DialogState(show = false) },
                                    onNegativeAction = {
                                        dialogState.value = DialogState(show = false)
                                        disclaimer.value = null
                                    }
                                )
                            },
                            onTrialClick = {}
                        )
                    }
                }
            )
        }

        // A single entry with no scenarios. Close clears the preview directly, and the success and
        // error callbacks do nothing.
        InteractiveElement(
            "FirstCancelFlowScreen",
            strings.itemStartIconRes,
            strings.itemEndIconRes,
            false,
            false,
            colorResource(strings.itemColorRes),
            Color.White,
            onClick = {
                disclaimer.value = {
                    FirstCancelFlowScreen(
                        stringResource = strings,
                        onClose = features,
                        onSuccess = {},
                        onError = {}
                    )
                }
            }
        )

        // A single entry, built the same way as the first cancel flow screen.
        InteractiveElement(
            "We are sorry to see you go - FourthCancelFlowScreen",
            strings.itemStartIconRes,
            strings.itemEndIconRes,
            false,
            false,
            colorResource(strings.itemColorRes),
            Color.White,
            onClick = {
                disclaimer.value = {
                    FourthCancelFlowScreen(
                        stringResource = strings,
                        onClose = features,
                        onSuccess = {},
                        onError = {}
                    )
                }
            }
        )

        // The selection is looked up by id in the scenario's own list. An id that is not found
        // sets the selection to null, so in the empty-list scenario every pick leaves nothing
        // selected.
        cancelFlowScenarios.forEach { scenario ->
            InteractiveElement(
                "SecondCancelFlowScreen - ${scenario.name}",
                strings.itemStartIconRes,
                strings.itemEndIconRes,
                false,
                false,
                colorResource(strings.itemColorRes),
                Color.White,
                onClick = {
                    disclaimer.value = {
                        val selectedDiscount = remember { mutableStateOf(scenario.selectedReason) }

                        SecondCancelFlowScreen(
                            strings,
                            scenario.reasons,
                            selectedDiscount.value,
                            scenario.isButtonActive,
                            scenario.canShowLto,
                            features,
                            { reasonId ->
                                selectedDiscount.value = scenario.reasons.firstOrNull { it.id == reasonId }
                            },
                            {},
                            {}
                        )
                    }
                }
            )
        }

        // The comment text is remembered, seeded from the scenario and updated on each change, so
        // typing works. The "Default" scenario starts with an empty field.
        commentScenarios.forEach { scenario ->
            InteractiveElement(
                "ThirdCancelFlowScreen - ${scenario.name}",
                strings.itemStartIconRes,
                strings.itemEndIconRes,
                false,
                false,
                colorResource(strings.itemColorRes),
                Color.White,
                onClick = {
                    disclaimer.value = {
                        val comment = remember { mutableStateOf(scenario.text) }

                        ThirdCancelFlowScreen(
                            stringResource = strings,
                            text = comment.value,
                            onTextChange = { comment.value = it },
                            onClose = features,
                            onMainScreen = {}
                        )
                    }
                }
            )
        }

        // The same close-confirmation flow. The remaining four callbacks do nothing.
        ltoScenarios.forEach { scenario ->
            InteractiveElement(
                "NewLTO - ${scenario.name}",
                strings.itemStartIconRes,
                strings.itemEndIconRes,
                false,
                false,
                colorResource(strings.itemColorRes),
                Color.White,
                onClick = {
                    disclaimer.value = {
                        val dialogState = remember { mutableStateOf(DialogState(show = false)) }

                        AppDialog(dialogState.value)

                        NewLtoScreen(
                            strings,
                            scenario.content,
                            scenario.error,
                            scenario.small,
                            {
                                dialogState.value = DialogState(
                                    show = true,
                                    dialogType = DialogType.CLOSE_LTO,
                                    onPositiveAction = { dialogState.value = DialogState(show = false) },
                                    onNegativeAction = {
                                        dialogState.value = DialogState(show = false)
                                        disclaimer.value = null
                                    }
                                )
                            },
                            {},
                            {},
                            {},
                            {}
                        )
                    }
                }
            )
        }
    }

    // Declared after the list so it is drawn on top and fills the screen over it.
    Box(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Draws nothing when no preview is set. Clearing the preview removes it from
            // composition along with its remembered state, so reopening starts from the scenario
            // values again.
            disclaimer.value?.invoke()
        }
    }
}

/**
 * Shared by three of the LTO scenarios, so editing it changes all of them. The values are display
 * strings, not numbers, and nothing here checks that they agree with each other.
 */
private val sampleTrialProduct = LtoOfferViewModel.Content(
    productId = "1_year_9.99_trial",
    premiumPriceCurrent = "49.99",
    premiumPerDayCurrent = "0.40",
    premiumFullPriceCurrent = "0",
    premiumDiscount = "40",
    premiumPriceOld = "89",
    premiumPerDayOld = "9.99",
    premiumCurrencySymbol = "$",
)

/**
 * Covers the default layout, the compact layout, a visible snackbar error, and a second set of
 * content values.
 */
private val ltoScenarios = listOf(
    NewLTOScreenTestScenario(
        name = "Default",
        content = sampleTrialProduct,
        error = SnackbarState(show = false),
        small = false
    ),
    NewLTOScreenTestScenario(
        name = "Compact Screen",
        content = sampleTrialProduct,
        error = SnackbarState(show = false),
        small = true
    ),
    NewLTOScreenTestScenario(
        name = "With Snackbar",
        content = sampleTrialProduct,
        error = SnackbarState(
            showError = true,
            errorMsg = "Error message"
        ),
        small = false
    ),
    NewLTOScreenTestScenario(
        name = "Different Content",
        content = LtoOfferViewModel.Content(
            productId = "1_year_9.99_trial",
            premiumPriceCurrent = "29.99",
            premiumPerDayCurrent = "0.20",
            premiumFullPriceCurrent = "0",
            premiumDiscount = "20",
            premiumPriceOld = "50",
            premiumPerDayOld = "5.99",
            premiumCurrencySymbol = "$",
        ),
        error = SnackbarState(show = false),
        small = false
    ),
)

/**
 * Every field is passed through unchanged. The last two scenarios test layout limits: one uses
 * overlong prices and discount text, the other uses an empty discount and an empty second value in
 * one pair. "\$" is needed only where a letter or a brace would follow; here the next character is
 * always a digit, so "$" alone would give the same text.
 */
private val paywallScenarios = listOf(
    NewPriceScreenTestScenario(
        name = "Default State (Small Screen)",
        small = true,
        phone = true,
        variantB = true,
        termVariant3 = true,
        discount = "80%",
        time = "2",
        popup = SnackbarState(show = false),
        cancel = "2" to "\$0.96",
        privacy = "1" to "\$1.99",
        support = "3" to "\$0.50"
    ),
    NewPriceScreenTestScenario(
        name = "Default State (Large Screen)",
        small = false,
        phone = true,
        variantB = true,
        termVariant3 = true,
        discount = "80%",
        time = "2",
        popup = SnackbarState(show = false),
        cancel = "2" to "\$0.96",
        privacy = "1" to "\$1.99",
        support = "3" to "\$0.50"
    ),
    NewPriceScreenTestScenario(
        name = "No Action Buttons",
        small = true,
        phone = false,
        variantB = false,
        termVariant3 = false,
        discount = "80%",
        time = "2",
        popup = SnackbarState(show = false),
        cancel = "2" to "\$0.96",
        privacy = "1" to "\$1.99",
        support = "3" to "\$0.50"
    ),
    NewPriceScreenTestScenario(
        name = "With Snackbar Error",
        small = true,
        phone = true,
        variantB = true,
        termVariant3 = true,
        discount = "80%",
        time = "2",
        popup = SnackbarState(show = true, errorMsg = "Something went wrong"),
        cancel = "2" to "\$0.96",
        privacy = "1" to "\$1.99",
        support = "3" to "\$0.50"
    ),
    NewPriceScreenTestScenario(
        name = "Different Discount",
        small = true,
        phone = true,
        variantB = true,
        termVariant3 = true,
        discount = "50%",
        time = "1",
        popup = SnackbarState(show = false),
        cancel = "2" to "\$1.50",
        privacy = "1" to "\$2.99",
        support = "3" to "\$0.99"
    ),
    NewPriceScreenTestScenario(
        name = "Long String Values",
        small = true,
        phone = true,
        variantB = true,
        termVariant3 = true,
        discount = "SAVE 99.9999%",
        time = "2",
        popup = SnackbarState(show = false),
        cancel = "2" to "\$999,999,999.99",
        privacy = "1" to "\$1,234,567,890.12",
        support = "3" to "\$0.000000001"
    ),
    NewPriceScreenTestScenario(
        name = "Short and Empty String Values",
        small = true,
        phone = true,
        variantB = true,
        termVariant3 = true,
        discount = "",
        time = "2",
        popup = SnackbarState(show = false),
        cancel = "2" to "\$1",
        privacy = "1" to "",
        support = "3" to "\$9"
    )
)

/**
 * The three scenarios cover an empty field, a short comment, and a comment long enough to wrap
 * over several lines.
 */
private val commentScenarios = listOf(
    ThirdCancelFlowScreenTestScenario("Default", ""),
    ThirdCancelFlowScreenTestScenario("With some text", "This is a comment"),
    ThirdCancelFlowScreenTestScenario("With long text", "This is a very long comment that should wrap to multiple lines and test the layout constraints of the text field.")
)

/**
 * Discount is an Int here, not preformatted text, and the scenarios cover 0, 10, 50, 89 and 99. In
 * these strings "$" is followed by a digit, which Kotlin treats as a literal character rather than
 * a template; a letter or a brace after it would start a template.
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
 * Freemium scenarios use a zero annual price. The last scenario widens both the price and the
 * trial date to check how they fit.
 */
private val secondStepScenarios = listOf(
    SecondStepPaywallTestScenario(
        name = "Default State (Large Screen)",
        compact = false,
        freemium = false,
        snackBarState = SnackbarState(show = false),
        canShowRestore = true,
        annualPrice = "$9.99",
        trialDate = "20 Dec"
    ),
    SecondStepPaywallTestScenario(
        name = "Small Screen",
        compact = true,
        freemium = false,
        snackBarState = SnackbarState(show = false),
        canShowRestore = true,
        annualPrice = "$9.99",
        trialDate = "20 Dec"
    ),
    SecondStepPaywallTestScenario(
        name = "Freemium (Large Screen)",
        compact = false,
        freemium = true,
        snackBarState = SnackbarState(show = false),
        canShowRestore = true,
        annualPrice = "$0.00",
        trialDate = "20 Dec"
    ),
    SecondStepPaywallTestScenario(
        name = "Freemium (Small Screen)",
        compact = true,
        freemium = true,
        snackBarState = SnackbarState(show = false),
        canShowRestore = true,
        annualPrice = "$0.00",
        trialDate = "20 Dec"
    ),
    SecondStepPaywallTestScenario(
        name = "With Snackbar Error",
        compact = false,
        freemium = false,
        snackBarState = SnackbarState(show = true, errorMsg = "An error occurred"),
        canShowRestore = true,
        annualPrice = "$9.99",
        trialDate = "20 Dec"
    ),
    SecondStepPaywallTestScenario(
        name = "No Restore",
        compact = false,
        freemium = false,
        snackBarState = SnackbarState(show = false),
        canShowRestore = false,
        annualPrice = "$9.99",
        trialDate = "20 Dec"
    ),
    SecondStepPaywallTestScenario(
        name = "Long Price and Date",
        compact = false,
        freemium = false,
        snackBarState = SnackbarState(show = false),
        canShowRestore = true,
        annualPrice = "$9,999,999.99",
        trialDate = "31 December 2099"
    )
)

/**
 * The last scenario passes empty strings for all three prices, so the screen must render with no
 * price text at all.
 */
private val oneTimeOfferScenarios = listOf(
    OneTimeOfferScenario(
        name = "Default State (Large Screen)",
        freemium = true,
        premiumPerDayCurrent = "$0.49",
        premiumPerDayFreemium = "$9.99",
        premiumPerYearCurrent = "$49.99"
    ),
    OneTimeOfferScenario(
        name = "Small Screen",
        freemium = false,
        premiumPerDayCurrent = "$0.49",
        premiumPerDayFreemium = "$9.99",
        premiumPerYearCurrent = "$49.99"
    ),
    OneTimeOfferScenario(
        name = "High Prices",
        freemium = true,
        premiumPerDayCurrent = "$9.99",
        premiumPerDayFreemium = "$99.99",
        premiumPerYearCurrent = "$499.99"
    ),
    OneTimeOfferScenario(
        name = "Long String Values",
        freemium = false,
        premiumPerDayCurrent = "$1,234,567.89",
        premiumPerDayFreemium = "$9,876,543.21",
        premiumPerYearCurrent = "$99,999,999.99"
    ),
    OneTimeOfferScenario(
        name = "Empty Price Values",
        freemium = true,
        premiumPerDayCurrent = "",
        premiumPerDayFreemium = "",
        premiumPerYearCurrent = ""
    )
)

/**
 * Ids 1 to 10 are unique and are what the selection lookup in the list above matches on. The
 * scenarios below index this list up to position 3, so it must keep at least four entries.
 */
private val discountOptions = listOf(
    CancelReason(1, ResourceIds.cancelReason1Title, ResourceIds.cancelReason1Description),
    CancelReason(2, ResourceIds.cancelReason2Title, ResourceIds.cancelReason2Description),
    CancelReason(3, ResourceIds.cancelReason3Title, ResourceIds.cancelReason3Description),
    CancelReason(4, ResourceIds.cancelReason4Title, ResourceIds.cancelReason4Description),
    CancelReason(5, ResourceIds.cancelReason5Title, ResourceIds.cancelReason5Description),
    CancelReason(6, ResourceIds.cancelReason6Title, ResourceIds.cancelReason6Description),
    CancelReason(7, ResourceIds.cancelReason7Title, ResourceIds.cancelReason7Description),
    CancelReason(8, ResourceIds.cancelReason8Title, ResourceIds.cancelReason8Description),
    CancelReason(9, ResourceIds.cancelReason9Title, ResourceIds.cancelReason9Description),
    CancelReason(10, ResourceIds.cancelReason10Title, ResourceIds.cancelReason10Description)
)

/**
 * Each selected reason is taken from the same list passed as reasons, so its id is always found
 * there. The empty-list scenario pairs no reasons with no selection.
 */
private val cancelFlowScenarios = listOf(
    SecondCancelFlowScreenTestScenario(
        name = "Default",
        reasons = discountOptions,
        selectedReason = discountOptions[0],
        isButtonActive = false,
        canShowLto = false
    ),
    SecondCancelFlowScreenTestScenario(
        name = "No item selected",
        reasons = discountOptions,
        selectedReason = null,
        isButtonActive = false,
        canShowLto = false
    ),
    SecondCancelFlowScreenTestScenario(
        name = "Button Active",
        reasons = discountOptions,
        selectedReason = discountOptions[2],
        isButtonActive = true,
        canShowLto = false
    ),
    SecondCancelFlowScreenTestScenario(
        name = "Can Show LTO",
        reasons = discountOptions,
        selectedReason = discountOptions[3],
        isButtonActive = true,
        canShowLto = true
    ),
    SecondCancelFlowScreenTestScenario(
        name = "Empty reasons list",
        reasons = emptyList(),
        selectedReason = null,
        isButtonActive = false,
        canShowLto = false
    )
)

/**
 * The scenarios cover all three ScreenType values, a disabled restore option, a countdown that
 * includes hours, and an overlong product id and price.
 */
private val winbackScenarios = listOf(
    WinbackConstraintTestScenario(
        name = "Medium Screen - Default",
        deviceStyle = ScreenType.MEDIUM,
        countdown = "14:30",
        canShowRestore = true,
        selectedOffer = Offer(
            productId = "annual",
            currentPrice = "1430$",
            currentPricePerDay = "220$"
        )
    ),
    WinbackConstraintTestScenario(
        name = "Compact Screen",
        deviceStyle = ScreenType.COMPACT,
        countdown = "10:00",
        canShowRestore = true,
        selectedOffer = Offer(
            productId = "annual",
            currentPrice = "1000$",
            currentPricePerDay = "200$"
        )
    ),
    WinbackConstraintTestScenario(
        name = "Expanded Screen",
        deviceStyle = ScreenType.EXPANDED,
        countdown = "29:59",
        canShowRestore = true,
        selectedOffer = Offer(
            productId = "annual",
            currentPrice = "2000$",
            currentPricePerDay = "400$"
        )
    ),
    WinbackConstraintTestScenario(
        name = "No Restore",
        deviceStyle = ScreenType.MEDIUM,
        countdown = "05:00",
        canShowRestore = false,
        selectedOffer = Offer(
            productId = "annual",
            currentPrice = "500$",
            currentPricePerDay = "100$"
        )
    ),
    WinbackConstraintTestScenario(
        name = "Long Countdown",
        deviceStyle = ScreenType.COMPACT,
        countdown = "99:59:59",
        canShowRestore = true,
        selectedOffer = Offer(
            productId = "annual",
            currentPrice = "9999$",
            currentPricePerDay = "1999$"
        )
    ),
    WinbackConstraintTestScenario(
        name = "Long Price Values",
        deviceStyle = ScreenType.MEDIUM,
        countdown = "12:00",
        canShowRestore = true,
        selectedOffer = Offer(
            productId = "annual_subscription_product_with_a_very_long_name",
            currentPrice = "$9,999,999.99",
            currentPricePerDay = "$19,999,999.99"
        )
    )
)
