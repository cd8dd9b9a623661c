/*
 * Renders a full-screen offer to switch to the annual plan, with a countdown plate, a discount
 * title, a feature plate with the current plan's price and a purchase button. SwitchToAnnualScreen
 * collects product, progress, dialog and payment state from the view model. It derives display
 * prices and a discount from the product entries whose screenOrder is 0 and 1, and passes plain
 * strings and callbacks to the stateless SwitchToAnnualScreenInternal, which builds the layout
 * from TopCounter, WinbackPlate and WinbackBottomPlate. Back press, the close icon and the
 * secondary button all open a CLOSE_LTO dialog instead of leaving. The screen is left through that
 * dialog's negative action or a successful purchase; both set a flag on the previous back stack
 * entry, restore the status bar color and call navigator.canNavigate().
 */
package app.annual

import androidx.activity.compose.BackHandler
import unnamed.badgeText
import unnamed.bodyMediumTextPlain
import unnamed.captionRegularLText
import unnamed.plateTitleText
import unnamed.textButtonLabel
import unnamed.titleMediumText
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.currentStateAsState
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import app.ui.interactive.RectangularButton as rectangularButton
import app.ui.interactive.PremiumCardFeatureItem
import app.settings2.AppFlags
import app.settings2.UpsideDownTriangle
import app.settings2.background as coloredBackground
import util.dpToPx
import app.theme4.Dimens
import app.theme4.FullScreenLoader as LoadingAnimation
import app.device2.DeviceUtils
import app.device2.ScreenType
import app.dialog.AppDialog
import app.dialog.DialogState
import app.dialog.DialogType
import app.config.isFlavor
import app.price.CurrencyFormatter
import locals.LocalAppTheme
import app.navigation2.FeatureNavigatorViewModel
import auth2.RefreshResult
import app.res.ResourceColors as AntivirusColors
import app.res.ResourceIds
import theme.AppTheme
import themes.DefaultAppTheme as BaseAppTheme
import app.constants.ConstantsImpl as DefaultDialogModifier
import unnamed.TitleText
import unnamed.CaptionText

/**
 * Stateful entry point: the view model, device utilities, formatter and root-qualified navigator
 * come from Koin by default, and every value shown on screen is derived here before the layout is
 * called.
 */
@Composable
fun SwitchToAnnualScreen(
    theme: AppTheme = DefaultDialogModifier(),
    viewModel: AnnualSwitchViewModel = koinViewModel(),
    deviceUtils: DeviceUtils = koinInject(),
    currencyFormatter: CurrencyFormatter = koinInject(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root"))
) {
    // May be null; onPurchase then shows a generic error instead of purchasing, and the debug
    // effect below skips reportFullyDrawn.
    val activity = LocalActivity.current
    val context = LocalContext.current
    val appTheme = LocalAppTheme.current

    // Состояния
    val products by viewModel.screenState.collectAsStateWithLifecycle()
    // Delegated read of the countdown text, which becomes the counter plate's title.
    val timerText by viewModel.getRemainingTime()
    val systemUiController = rememberSystemUiController()
    val isLoading by viewModel.progressState.collectAsStateWithLifecycle()
    val dialogState by viewModel.dialogState.collectAsStateWithLifecycle()
    // Changes to this value restart the purchase-handling effect further down.
    val purchaseState by viewModel.getPaymentState()

    // Вычисляемые значения
    val isCompact by remember {
        // A COMPACT screen type selects the smaller title, tighter spacing, shorter button and
        // accent-tinted feature checks in the layout below.
        derivedStateOf { deviceUtils.getScreenType() == ScreenType.COMPACT }
    }

    // remember has no keys, so the same lambda lives for the whole composition, along with the
    // viewModel, navigator, systemUiController, context and appTheme it captured at first
    // composition. Each call builds a fresh DialogState, which AppDialog renders through
    // viewModel.dialogState.
    val onClose: () -> Unit = remember {
        {
            // Dismiss and "Upgrade to premium" (the dialog's positive action) only hide the dialog;
            // "Another time" (its negative action) leaves.
            val hide = { viewModel.hideDialog() }
            viewModel.showDialog(
                DialogState(
                    show = true,
                    dialogType = DialogType.CLOSE_LTO,
                    onDismissAction = hide,
                    onPositiveAction = hide,
                    onNegativeAction = {
                        viewModel.trackScreenClosed()
                        navigator.navController?.previousBackStackEntry?.savedStateHandle
                            ?.set("back from switch to annual", true)
                        systemUiController.setSystemBarsColor(Color(context.getColor(appTheme.statusBarColor)))
                        viewModel.hideDialog()
                        navigator.canNavigate()
                    }
                )
            )
        }
    }

    // Takes the first value whose screenOrder is 0. The result is null when products is null or
    // when no entry matches.
    val annualProduct by remember(products) {
        derivedStateOf {
            products?.filter { it.value.screenOrder == 0 }?.values?.firstOrNull()
        }
    }

    // Same lookup as annualProduct but for screenOrder 1, whose price and value feed currentPrice
    // and the discount.
    val weeklyProduct by remember(products) {
        derivedStateOf {
            products?.filter { it.value.screenOrder == 1 }?.values?.firstOrNull()
        }
    }

    // Formats the screenOrder-1 price only when both formattedPrice and currency are non-empty. If
    // either is null or empty, the literal "$9.99" is used, which matches the layout's default.
    val currentPrice by remember(weeklyProduct) {
        derivedStateOf {
            if (!weeklyProduct?.formattedPrice.isNullOrEmpty() && !weeklyProduct?.currency.isNullOrEmpty()) {
                currencyFormatter.formatPrice(
                    currencyFormattedPrice = weeklyProduct!!.formattedPrice,
                    currencyISOCode = weeklyProduct!!.currency!!
                )
            } else {
                "$9.99"
            }
        }
    }

    // Цена годового плана в пересчёте на неделю
    val weeklyPrice by remember(annualProduct) {
        derivedStateOf {
            // Both formattedPrice and currency must be present, or the fixed "$0.40" is shown.
            // That same literal is used when formatCalculatedPrice returns null.
            if (!annualProduct?.formattedPrice.isNullOrEmpty() && annualProduct?.currency?.isNotEmpty() == true) {
                // Divides the yearly micros across 52 weeks, keeping two decimals. For example,
                // 520_000_000 micros passes "10.00" and 39_990_000 passes "0.77". A missing
                // priceMicros passes "0.00".
                val weeklyMicros = annualProduct?.value?.div(52.0) ?: 0.0
                currencyFormatter.formatCalculatedPrice(
                    String.format("%.2f", weeklyMicros / 1000000),
                    annualProduct!!.formattedPrice,
                    true,
                    annualProduct?.currency ?: ""
                ) ?: "$0.40"
            } else {
                "$0.40"
            }
        }
    }

    // Same guard as weeklyPrice; the annual product's own price is formatted, with "$49.99" as the
    // fallback.
    val annualPrice by remember(annualProduct) {
        derivedStateOf {
            if (!annualProduct?.formattedPrice.isNullOrEmpty() && annualProduct?.currency?.isNotEmpty() == true) {
                currencyFormatter.formatPrice(
                    currencyFormattedPrice = annualProduct!!.formattedPrice,
                    currencyISOCode = annualProduct!!.currency!!
                )
            } else {
                "$49.99"
            }
        }
    }

    // Records the click first. With an activity, it purchases the key of the screenOrder-0 entry,
    // or a fixed fallback id when there is none. Without an activity it only shows the generic
    // error.
    val onPurchase: () -> Unit = remember(products) {
        {
            viewModel.trackScreenClicked()
            if (activity != null) {
                val productId = products?.filter { it.value.screenOrder == 0 }?.keys?.firstOrNull()
                    ?: "com.android.veepn.annual.2"
                viewModel.purchase(activity, productId)
            } else {
                viewModel.showGenericError(context)
            }
        }
    }

    // Скидка годового плана относительно недельного за 52 недели, в процентах
    val discountPercent by remember(annualProduct, weeklyProduct) {
        // Compares the annual price with 52 weekly payments, using values divided by 1,000,000.
        // For example, an annual value of 52,000,000 and a weekly value of 10,000,000 give 52 and
        // 520, and (520 − 52) / 520 × 100 = 90. When either value is null, 90 is used.
        derivedStateOf {
            if (annualProduct?.value != null && weeklyProduct?.value != null) {
                val annualUnits = annualProduct?.value!! / 1000000
                val weeklyYearUnits = weeklyProduct?.value!! / 1000000 * 52
                ((weeklyYearUnits - annualUnits).toFloat() / weeklyYearUnits * 100).toInt()
            } else {
                90
            }
        }
    }

    // Runs once per composition entry and sets the screen's own bar color. Both exit paths later
    // switch back to appTheme.statusBarColor.
    LaunchedEffect(Unit) {
        systemUiController.setSystemBarsColor(Color(context.getColor(AntivirusColors.systemBars)))
    }

    // Обработка покупки
    LaunchedEffect(purchaseState) {
        // Loading changes nothing. Failure hides the progress overlay and shows the error while
        // staying on the screen. Success leaves the same way as the dialog's negative action, but
        // without tracking the close or hiding a dialog.
        when (purchaseState) {
            is RefreshResult.Loading -> Unit
            is RefreshResult.Failure -> {
                viewModel.hideProgress()
                viewModel.showGenericError(context)
            }
            is RefreshResult.Success -> {
                viewModel.hideProgress()
                // Stores true under this key on the previous entry's savedStateHandle. Nothing is
                // written when there is no nav controller or no previous entry.
                navigator.navController?.previousBackStackEntry?.savedStateHandle
                    ?.set("back from switch to annual", true)
                systemUiController.setSystemBarsColor(Color(context.getColor(appTheme.statusBarColor)))
                navigator.canNavigate()
            }
        }
    }

    // The loader is added on top of the normal content while progressState is true; the screen
    // below is still composed.
    if (isLoading) {
        LoadingAnimation()
    }

    // Обработка диалогов
    AppDialog(dialogState)

    // The system back gesture goes through onClose, so it opens the close dialog instead of
    // popping the screen.
    BackHandler(onBack = onClose)

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Read as state so that each lifecycle transition restarts the effect below; inside the
    // effect, the live lifecycle.currentState is checked.
    val lifecycleState by lifecycle.currentStateAsState()

    // Отметки времени показа экрана для сборки с отладочной панелью
    LaunchedEffect(products, lifecycleState) {
        // Everything below runs only in the productionWithDebugPanel flavor.
        if (!isFlavor("productionWithDebugPanel")) {
            return@LaunchedEffect
        }
        // Waits until products have been emitted; the effect runs again when they change.
        if (products == null) {
            return@LaunchedEffect
        }
        // Only while resumed. Each flag is set once, together with the current time, and a flag
        // that is already true keeps its stored timestamp.
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            if (!AppFlags.getTrialActive()) {
                AppFlags.setTrialActive(true)
                AppFlags.setLastSyncMillis(System.currentTimeMillis())
            }
            if (!AppFlags.getPremiumActive()) {
                AppFlags.setPremiumActive(true)
                AppFlags.setSessionStartMillis(System.currentTimeMillis())
            }
        }
        // reportFullyDrawn is called at most once while AppFlags' adsHidden stays true,
        // even across re-entries to this screen. With no activity the flag is still set.
        if (AppFlags.getAdsHidden()) {
            return@LaunchedEffect
        }
        activity?.reportFullyDrawn()
        AppFlags.setAdsHidden(true)
    }

    // Only display strings and two callbacks go down; onSecondary keeps its empty default.
    SwitchToAnnualScreenInternal(
        theme = theme,
        title = timerText,
        discountPercent = discountPercent,
        isCompact = isCompact,
        currentPrice = currentPrice,
        weeklyPrice = weeklyPrice,
        annualPrice = annualPrice,
        onClose = onClose,
        onPrimary = onPurchase
    )
}

/**
 * Stateless layout: every value comes from parameters, and the defaults give a complete rendering
 * with sample values. The compact flag drives all size and spacing choices.
 */
@Composable
fun SwitchToAnnualScreenInternal(
    theme: AppTheme = DefaultDialogModifier(),
    title: String = "34:34",
    discountPercent: Int = 89,
    isCompact: Boolean = true,
    currentPrice: String = "$9.99",
    weeklyPrice: String = "$0.40",
    annualPrice: String = "$49.99",
    onClose: () -> Unit = {},
    onPrimary: () -> Unit = {},
    onSecondary: () -> Unit = {}
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Converted to pixels for the gradient center. remember has no keys, so both sizes keep their
    // first-composition values.
    val screenWidthPx by remember { mutableFloatStateOf(dpToPx(configuration.screenWidthDp.dp, context)) }
    val screenHeightPx by remember { mutableFloatStateOf(dpToPx(configuration.screenHeightDp.dp, context)) }

    // A solid color is painted first, then a radial gradient centered on the screen with a 440dp
    // radius. Both backgrounds come before systemBarsPadding, so they fill the area behind the
    // system bars while the scrolling content is inset.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(id = AntivirusColors.screenBackground))
            .background(
                Brush.radialGradient(
                    colors = listOf(
                        colorResource(id = AntivirusColors.screenGradientCenter),
                        colorResource(id = AntivirusColors.screenBackground)
                    ),
                    center = Offset(screenWidthPx / 2, screenHeightPx / 2),
                    radius = dpToPx(440.dp, context)
                )
            )
            .systemBarsPadding()
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Full-width box so the close icon sits at the start edge above the padded content.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.CenterStart
        ) {
            IconButton(onClick = onClose) {
                Icon(
                    imageVector = ImageVector.vectorResource(theme.closeIcon),
                    contentDescription = "",
                    tint = colorResource(id = theme.closeIconColor)
                )
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = Dimens.contentPadding)
        ) {
            TopCounter(theme = theme, text = title)
            // Compact screens use itemSpacing here; others use the larger contentPadding.
            Spacer(modifier = Modifier.height(if (isCompact) Dimens.itemSpacing else Dimens.contentPadding))
            // Both branches fill discountTitle with the discount number as a string; only the
            // compact branch overrides font size and line height.
            if (isCompact) {
                titleMediumText(
                    text = stringResource(ResourceIds.discountTitle, discountPercent.toString()),
                    color = colorResource(id = theme.primaryTextColor),
                    fontSize = Dimens.compactTitleFontSize,
                    lineHeight = Dimens.compactTitleLineHeight,
                    textAlign = TextAlign.Center
                )
            } else {
                titleMediumText(
                    text = stringResource(ResourceIds.discountTitle, discountPercent.toString()),
                    color = colorResource(id = theme.primaryTextColor),
                    textAlign = TextAlign.Center
                )
            }
            // Gap before the plate: contentPadding on compact screens, sectionSpacing otherwise.
            Spacer(modifier = Modifier.height(if (isCompact) Dimens.contentPadding else Dimens.sectionSpacing))
            // The weekly product's price becomes the plate's title and the annual per-week price
            // its subtitle; enabled follows isCompact.
            WinbackPlate(
                theme = theme,
                title = currentPrice,
                subtitle = weeklyPrice,
                enabled = isCompact
            )
        }
        // Weighted spacer placed between the upper content and the bottom plate.
        Spacer(
            modifier = Modifier
                .weight(1f)
                .padding(bottom = Dimens.itemSpacing)
        )
        // The secondary action is bound to onClose, so that button opens the same close dialog as
        // the icon and back press.
        WinbackBottomPlate(
            theme = theme,
            text = annualPrice,
            enabled = isCompact,
            onPrimaryClick = onPrimary,
            onSecondaryClick = onClose
        )
    }
}

/**
 * Countdown bubble: a rounded plate with a caption and the timer text, a downward triangle below
 * it, and a gradient badge laid over the plate's top edge.
 */
@Composable
fun TopCounter(
    theme: AppTheme = BaseAppTheme(),
    text: String = "00:00",
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopCenter
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The top padding comes before the background, so the plate starts below an empty
            // strip that the badge overlaps. The two inner paddings add up horizontally, giving
            // contentPadding plus itemSpacing on each side.
            Row(
                modifier = Modifier
                    .padding(top = Dimens.counterTopPadding)
                    .background(
                        colorResource(id = AntivirusColors.plateBackground),
                        RoundedCornerShape(Dimens.cornerRadius)
                    )
                    .padding(Dimens.contentPadding)
                    .padding(horizontal = Dimens.itemSpacing),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The caption takes all remaining row width, pushing the timer text to the end.
                captionRegularLText(
                    text = stringResource(ResourceIds.counterTitle),
                    color = colorResource(id = theme.primaryTextColor),
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = Dimens.itemSpacing)
                )
                titleMediumText(
                    text = text,
                    color = colorResource(id = theme.primaryTextColor)
                )
            }
            // Drawn in the plate's color directly under it, so the two read as one shape.
            UpsideDownTriangle(
                Dimens.triangleWidth,
                Dimens.triangleHeight,
                colorResource(id = AntivirusColors.plateBackground)
            )
        }
        // Declared after the column in the same Box, so it is drawn on top of the plate, centered
        // at the top.
        badgeText(
            text = stringResource(ResourceIds.counterBadge),
            color = colorResource(id = theme.primaryTextColor),
            modifier = Modifier
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            colorResource(id = AntivirusColors.badgeGradientStart),
                            colorResource(id = AntivirusColors.badgeGradientEnd)
                        )
                    ),
                    RoundedCornerShape(Dimens.cornerRadius)
                )
                .padding(horizontal = Dimens.contentPadding, vertical = Dimens.textVerticalPadding)
        )
    }
}

/**
 * Bottom block: the annual price line, a full-width purchase button and a text button. The enabled
 * flag picks the compact button height and spacing.
 */
@Composable
fun WinbackBottomPlate(
    theme: AppTheme = BaseAppTheme(),
    text: String = "$49.99",
    enabled: Boolean = false,
    onPrimaryClick: () -> Unit = {},
    onSecondaryClick: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The annual price string is inserted into the annualPriceText resource.
        bodyMediumTextPlain(
            text = stringResource(ResourceIds.annualPriceText, text),
            color = colorResource(id = theme.hintTextColor)
        )
        Spacer(modifier = Modifier.height(Dimens.itemSpacing))
        // White button with black text regardless of theme; its height follows enabled.
        rectangularButton(
            text = stringResource(ResourceIds.primaryButtonText),
            theme = theme,
            backgroundColor = Color.White,
            textColor = Color.Black,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.contentPadding)
                .height(if (enabled) Dimens.compactButtonHeight else Dimens.buttonHeight),
            clickAction = onPrimaryClick
        )
        // The gap before the secondary button also depends on enabled: compactButtonSpacing when
        // true, sectionSpacing otherwise.
        Spacer(modifier = Modifier.height(if (enabled) Dimens.compactButtonSpacing else Dimens.sectionSpacing))
        TextButton(onClick = onSecondaryClick) {
            textButtonLabel(
                text = stringResource(ResourceIds.secondaryButtonText),
                color = colorResource(id = theme.closeIconColor)
            )
        }
    }
}

/**
 * Nested plate: an outer background, a header section holding the title and feature list, and a
 * price row below it. The enabled flag only changes the check icon tint.
 */
@Composable
fun WinbackPlate(
    theme: AppTheme = BaseAppTheme(),
    title: String = "$9.99",
    subtitle: String = "$0.40",
    enabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .coloredBackground(AntivirusColors.plateBackground, RoundedCornerShape(Dimens.cornerRadius))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .coloredBackground(AntivirusColors.plateHeaderBackground, RoundedCornerShape(Dimens.cornerRadius)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            plateTitleText(
                text = stringResource(ResourceIds.featuresTitle),
                color = Color.White,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = Dimens.textVerticalPadding)
            )
            // The feature list is inset from the header by platePadding on the sides and bottom,
            // then gets its own rounded background and inner padding.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.platePadding)
                    .padding(bottom = Dimens.platePadding)
                    .coloredBackground(theme.featureListBackground, RoundedCornerShape(Dimens.cornerRadius))
                    .padding(Dimens.contentPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing)
            ) {
                // Each of the three items uses the accent color for its check when enabled and the
                // secondary text color otherwise.
                PremiumCardFeatureItem(ResourceIds.firstFeature, theme.checkedIcon(), if (enabled) theme.accentColor() else theme.secondaryTextColor(), theme.primaryTextColor(), false)
                PremiumCardFeatureItem(ResourceIds.secondFeature, theme.checkedIcon(), if (enabled) theme.accentColor() else theme.secondaryTextColor(), theme.primaryTextColor(), false)
                PremiumCardFeatureItem(ResourceIds.thirdFeature, theme.checkedIcon(), if (enabled) theme.accentColor() else theme.secondaryTextColor(), theme.primaryTextColor(), false)
            }
        }
        // The background and text colors are passed as resource ids and resolved inside priceRow.
        // The subtitle is the weekly price inserted into weeklyPriceText.
        priceRow(
            backgroundColor = theme.priceRowBackground,
            textColor = theme.primaryTextColor,
            title = stringResource(ResourceIds.currentPlanTitle),
            price = title,
            subtitle = stringResource(ResourceIds.weeklyPriceText, subtitle),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.priceRowPadding, vertical = Dimens.itemSpacing)
        )
    }
}

/** The current plan's row: its title and caption, and its price. */
@Composable
private fun priceRow(backgroundColor: Int, textColor: Int, title: String, price: String, subtitle: String, modifier: Modifier) {
    // The caller's modifier (width and outer padding) is applied before this background, so the
    // background covers only the inset area. The weighted column takes the free width, so the
    // price sits at the row's end.
    Row(
        modifier = modifier.coloredBackground(backgroundColor, RoundedCornerShape(Dimens.cornerRadius)).padding(Dimens.itemSpacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            TitleText(title, colorResource(textColor))
            CaptionText(subtitle, colorResource(textColor))
        }
        TitleText(price, colorResource(textColor))
    }
}
