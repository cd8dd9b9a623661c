/*
 * Builds the pieces of a subscription screen: navigation after the screen closes, per-plan price
 * labels, a row of footer links, a styled price line and several vertical timeline blocks. Each
 * public price resolver wraps a private compute function and memoizes it on the products map. A
 * compute function finds a product by its screenOrder slot (0, 1 or 2), falling back to a
 * hard-coded product id. It then derives a per-week amount or passes the store price through
 * CurrencyFormatter, and returns the product id paired with the display text. The map from
 * defaultSubscriptionProducts fills each of those three slots, so it can be fed straight into the
 * resolvers. The timeline composables use ConstraintLayout to line up icons and connecting lines
 * with a column of titles and descriptions.
 */
package app.subscription.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import app.clock.TimeFormatter
import locals.AppLocals
import app.nav.bottombar.BottomBarHolder
import app.navigation2.FeatureNavigatorViewModel
import app.price.CurrencyFormatter
import app.res.ResourceIds
import app.task.LocalAccountSource
import app.theme4.Dimens
import billing.PriceProductsData
import com.constant.NavigationType
import java.util.Locale
import theme.AppTheme
import themes.DefaultAppTheme
import unnamed.BodyText
import unnamed.TitleText

/**
 * Formats the current moment shifted by timeZoneOffset milliseconds with the pattern "dd MMM",
 * giving a two-digit day and an abbreviated month name in the given locale. The offset is simply
 * added to System.currentTimeMillis(), so any shift works; for example 7 * 86_400_000 gives the
 * date one week ahead. A new value is produced on every call, because nothing is cached.
 */
fun formatDayMonth(
    timeUtils: TimeFormatter,
    locale: Locale,
    timeZoneOffset: Long
) = timeUtils.formatWithPattern(System.currentTimeMillis() + timeZoneOffset, "dd MMM", locale)

/**
 * Chooses the next screen from where the subscription screen was launched (launchType) and whether
 * userType equals exactly "guest". The comparison is case-sensitive, so any other string is
 * handled as a non-guest. Launch types not named in the when fall through to canNavigate().
 */
fun navigateByLaunchType(
    navigatorViewModel: FeatureNavigatorViewModel,
    authNavigationApi: LocalAccountSource,
    bottomBarNavigationApi: BottomBarHolder,
    launchType: NavigationType,
    userType: String
) {
    // INTRO and the SPLASH/PUSH_NOTIFICATION group run the same steps: guests go to the auth start
    // destination, and everyone else goes to the bottom-bar destination.
    when (launchType) {
        NavigationType.INTRO -> {
            if (userType == "guest") {
                // The auth start route is built with pageArg "SUBSCRIPTIONS" and setPopExit = true
                // before it is handed to navigate.
                navigatorViewModel.navigate(
                    route = authNavigationApi.startAuthDestination(
                        pageArg = "SUBSCRIPTIONS",
                        setPopExit = true
                    ).route()
                ) {
                    // popUpTo(0) with inclusive = true is the Navigation idiom for clearing the
                    // whole back stack, so pressing back from the auth screen does not lead back
                    // to this screen or to what came before it.
                    popUpTo(0) {
                        inclusive = true
                    }
                }
            } else {
                // Non-guests go to the bottom-bar destination through navigateTo, which takes only
                // a route and gets no back-stack options here.
                navigatorViewModel.navigateTo(bottomBarNavigationApi.destination().route())
            }
        }

        NavigationType.SPLASH,
        NavigationType.PUSH_NOTIFICATION -> {
            if (userType == "guest") {
                navigatorViewModel.navigate(
                    route = authNavigationApi.startAuthDestination(
                        pageArg = "SUBSCRIPTIONS",
                        setPopExit = true
                    ).route()
                ) {
                    // Clears the entire back stack just like the INTRO branch, so the guest starts
                    // auth with nothing beneath it.
                    popUpTo(0) {
                        inclusive = true
                    }
                }
            } else {
                navigatorViewModel.navigateTo(bottomBarNavigationApi.destination().route())
            }
        }

        // From MAIN or SETTINGS no route is pushed here; control goes to canNavigate() on the view
        // model for both guests and non-guests.
        NavigationType.MAIN, NavigationType.SETTINGS -> {
            navigatorViewModel.canNavigate()
        }

        // These five launch types share one branch. A guest is sent to the plain auth destination
        // instead of the start destination, and a non-guest stays on the screen while
        // showLoading() runs.
        NavigationType.UPGRADE_MY_ACCOUNT,
        NavigationType.BUY_SUBSCRIPTION_SETTING,
        NavigationType.UPGRADE_SUBSCRIPTION_SETTING,
        NavigationType.UPGRADE_SUBSCRIPTION_DIALOG,
        NavigationType.SUBSCRIPTIONS -> {
            if (userType == "guest") {
                navigatorViewModel.navigate(
                    authNavigationApi.authDestination("SUBSCRIPTIONS").route()
                ) {
                    // Reads the route of the destination that is current when the builder runs and
                    // pops up to it inclusively, so auth replaces the current screen on the stack.
                    // If the nav controller, its current destination or the route is null, the let
                    // block is skipped and auth is pushed with no popping.
                    navigatorViewModel.getNavController()
                        ?.currentDestination
                        ?.route?.let { previousRouteName ->
                            popUpTo(previousRouteName) {
                                inclusive = true
                            }
                        }
                }
            } else {
                navigatorViewModel.showLoading()
            }
        }

        else -> navigatorViewModel.canNavigate()
    }
}

/**
 * Price for the middle (screenOrder 1) card as a (productId, text) pair.
 */
@Composable
fun resolveBaseCenterPrice(
    products: Map<String, PriceProductsData>?,
    currencyUtilsProvider: CurrencyFormatter
): Pair<String, String> {
    // remember is keyed only on products, so the derived value is computed once per distinct
    // products map and reused on later recompositions. Passing a different CurrencyFormatter with
    // the same map does not trigger a new computation.
    return remember(products) {
        derivedStateOf { computeBaseCenterPrice(products, currencyUtilsProvider) }
    }.value
}

/**
 * Works out a per-week price for the screenOrder 1 product by dividing its micros value by 52
 * weeks' worth of micros, then asks the formatter to place that figure in the store's currency
 * format.
 */
private fun computeBaseCenterPrice(
    products: Map<String, PriceProductsData>?,
    currencyUtilsProvider: CurrencyFormatter
): Pair<String, String> {
    // Takes the first key whose product has screenOrder 1. A null map or no match falls back to
    // the annual id, and that id may itself be absent from the map, in which case
    // priceProductsData is null.
    val skuId = products?.filterValues { it.screenOrder == 1 }?.keys?.firstOrNull()
        ?: "com.android.veepn.annual.2"
    val priceProductsData = products?.get(skuId)
    // Yearly price in micros spread over 52 weeks
    val priceValueMicros = priceProductsData?.value?.let { it.toFloat() / 52_000_000 } ?: 0.0
    // Example: value 49_990_000 gives 49_990_000 / 52_000_000 ≈ 0.9613, which formats as "0.96".
    // With no product the 0.0 fallback gives "0.00". String.format uses the default locale, so the
    // decimal separator follows the device setting.
    val productPrice = String.format("%.2f", priceValueMicros)
    // With no product, both the template price and the ISO code become empty strings before the
    // formatter is called.
    val currencyFormattedPrice = priceProductsData?.formattedPrice ?: ""
    val currencyISOCode = priceProductsData?.currency ?: ""

    val formattedPrice = currencyUtilsProvider.formatCalculatedPrice(
        productPrice = productPrice,
        currencyFormattedPrice = currencyFormattedPrice,
        cutDouble = true,
        currencyISOCode = currencyISOCode
    )
    // When the formatter returns null or an empty string, the bare two-decimal figure is shown
    // without any currency symbol.
    return if (formattedPrice.isNullOrEmpty()) {
        skuId to productPrice
    } else {
        skuId to formattedPrice
    }
}

/**
 * Price for the left (screenOrder 0) card, memoized on products in the same way as the center
 * price.
 */
@Composable
fun resolveBaseLeftPrice(
    products: Map<String, PriceProductsData>?,
    currencyUtilsProvider: CurrencyFormatter
): Pair<String, String> {
    return remember(products) {
        derivedStateOf { computeBaseLeftPrice(products, currencyUtilsProvider) }
    }.value
}

/**
 * Shows the full store price of the screenOrder 0 product with no per-week division. If the
 * product is missing, it formats the fallback "$69.99" in USD instead.
 */
private fun computeBaseLeftPrice(
    products: Map<String, PriceProductsData>?,
    currencyUtilsProvider: CurrencyFormatter
): Pair<String, String> {
    // When no value has screenOrder 0, the key falls back to the lifetime id. If more than one
    // product shares the slot, the map's iteration order decides which one is taken.
    val skuId = products?.filterValues { it.screenOrder == 0 }?.keys?.firstOrNull()
        ?: "com.android.veepn.lifetime.1"
    val priceProductsData = products?.get(skuId)
    val currencyFormattedPrice = priceProductsData?.formattedPrice ?: "$69.99"
    val currencyISOCode = priceProductsData?.currency ?: "USD"
    // formatPrice receives either the store string and currency code or the USD fallbacks. Its
    // result is returned as is, with no empty check, unlike the calculated-price path.
    val formattedPrice = currencyUtilsProvider.formatPrice(
        currencyFormattedPrice = currencyFormattedPrice,
        currencyISOCode = currencyISOCode
    )
    return skuId to formattedPrice
}

/**
 * Price for the right (screenOrder 2) card, memoized on products.
 */
@Composable
fun resolveBaseRightPrice(
    products: Map<String, PriceProductsData>?,
    currencyUtilsProvider: CurrencyFormatter
): Pair<String, String> {
    return remember(products) {
        derivedStateOf { computeBaseRightPrice(products, currencyUtilsProvider) }
    }.value
}

/**
 * Works the same way as the left price but for the screenOrder 2 slot, and falls back to the
 * weekly id and "$9.99" in USD.
 */
private fun computeBaseRightPrice(
    products: Map<String, PriceProductsData>?,
    currencyUtilsProvider: CurrencyFormatter
): Pair<String, String> {
    val skuId = products?.filterValues { it.screenOrder == 2 }?.keys?.firstOrNull()
        ?: "com.android.veepn.weekly.no.trial"
    val priceProductsData = products?.get(skuId)
    val currencyFormattedPrice = priceProductsData?.formattedPrice ?: "$9.99"
    val currencyISOCode = priceProductsData?.currency ?: "USD"
    val formattedPrice = currencyUtilsProvider.formatPrice(
        currencyFormattedPrice = currencyFormattedPrice,
        currencyISOCode = currencyISOCode
    )
    return skuId to formattedPrice
}

/**
 * Builds a fixed three-product map whose screenOrder values 0, 1 and 2 match the slots the base
 * resolvers look up. It can therefore stand in for store data, for example in previews. Values are
 * in micros, so 9_990_000 means 9.99 and matches its formattedPrice.
 */
fun defaultSubscriptionProducts(): Map<String, PriceProductsData> {
    return mapOf(
        "com.android.veepn.weekly.no.trial" to PriceProductsData(
            productId = "com.android.veepn.weekly.no.trial",
            period = "P1W",
            value = 9_990_000,
            formattedPrice = "$9.99",
            screenOrder = 2
        ),
        "com.android.veepn.lifetime.1" to PriceProductsData(
            productId = "com.android.veepn.lifetime.1",
            period = "NO PERIOD",
            value = 69_990_000,
            formattedPrice = "$69.99",
            screenOrder = 0
        ),
        "com.android.veepn.annual.2" to PriceProductsData(
            productId = "com.android.veepn.annual.2",
            period = "P1Y",
            value = 49_990_000,
            formattedPrice = "$49.99",
            screenOrder = 1
        )
    )
}

// One Year
@Composable
fun resolveOneYearCenterPrice(
    products: Map<String, PriceProductsData>?,
    currencyUtilsProvider: CurrencyFormatter
): Pair<String, String> {
    // Memoized on products; the pair holds the chosen product id and the display text.
    return remember(products) {
        derivedStateOf { computeOneYearCenterPrice(products, currencyUtilsProvider) }
    }.value
}

// One Year
private fun computeOneYearCenterPrice(
    products: Map<String, PriceProductsData>?,
    currencyUtilsProvider: CurrencyFormatter
): Pair<String, String> {
    // Uses the same slot and the same 52-week division as computeBaseCenterPrice. Only the
    // fallback id differs when no product has screenOrder 1.
    val skuId = products?.filterValues { it.screenOrder == 1 }?.keys?.firstOrNull()
        ?: "com.android.veepn.annual.7"
    val priceProductsData = products?.get(skuId)
    // Example: a yearly value of 59_990_000 gives 59_990_000 / 52_000_000 ≈ 1.1537, shown as
    // "1.15" if the formatter returns nothing.
    val priceValueMicros = priceProductsData?.value?.let { it.toFloat() / 52_000_000 } ?: 0.0
    val productPrice = String.format("%.2f", priceValueMicros)
    val currencyFormattedPrice = priceProductsData?.formattedPrice ?: ""
    val currencyISOCode = priceProductsData?.currency ?: ""

    val formattedPrice = currencyUtilsProvider.formatCalculatedPrice(
        productPrice = productPrice,
        currencyFormattedPrice = currencyFormattedPrice,
        cutDouble = true,
        currencyISOCode = currencyISOCode
    )
    return if (formattedPrice.isNullOrEmpty()) {
        skuId to productPrice
    } else {
        skuId to formattedPrice
    }
}

// One Year
@Composable
fun resolveOneYearLeftPrice(
    products: Map<String, PriceProductsData>?,
    currencyUtilsProvider: CurrencyFormatter
): Pair<String, String> {
    return remember(products) {
        derivedStateOf { computeOneYearLeftPrice(products, currencyUtilsProvider) }
    }.value
}

/**
 * Takes the screenOrder 0 product and spreads its price over 13 weeks, then formats it the same
 * way as the center price.
 */
private fun computeOneYearLeftPrice(
    products: Map<String, PriceProductsData>?,
    currencyUtilsProvider: CurrencyFormatter
): Pair<String, String> {
    // When the map is null or has no screenOrder 0 entry, the fallback is the 3-month id.
    val skuId = products?.filterValues { it.screenOrder == 0 }?.keys?.firstOrNull()
        ?: "com.android.veepn.3month.1"
    val priceProductsData = products?.get(skuId)
    // Example: 29_990_000 / 13_000_000 ≈ 2.3069, which formats as "2.31". A missing product or a
    // null value gives 0.0, which formats as "0.00".
    val priceValueMicros = priceProductsData?.value?.let { it.toFloat() / 13_000_000 } ?: 0.0
    val productPrice = String.format("%.2f", priceValueMicros)
    val currencyFormattedPrice = priceProductsData?.formattedPrice ?: ""
    val currencyISOCode = priceProductsData?.currency ?: ""

    val formattedPrice = currencyUtilsProvider.formatCalculatedPrice(
        productPrice = productPrice,
        currencyFormattedPrice = currencyFormattedPrice,
        cutDouble = true,
        currencyISOCode = currencyISOCode
    )
    // An empty or null formatter result falls back to the raw figure, so the label is never blank
    // even without store data.
    return if (formattedPrice.isNullOrEmpty()) {
        skuId to productPrice
    } else {
        skuId to formattedPrice
    }
}

// 3 Month
@Composable
fun resolveThreeMonthCenterPrice(
    products: Map<String, PriceProductsData>?,
    currencyUtilsProvider: CurrencyFormatter
): Pair<String, String> {
    // Memoized on products like the other resolvers; only a new map instance triggers a new
    // computation.
    return remember(products) {
        derivedStateOf {
            computeThreeMonthCenterPrice(
                products,
                currencyUtilsProvider
            )
        }
    }.value
}

// 3 Month
private fun computeThreeMonthCenterPrice(
    products: Map<String, PriceProductsData>?,
    currencyUtilsProvider: CurrencyFormatter
): Pair<String, String> {
    // The divisor here depends on the product's own period string rather than a fixed week count.
    // Any period not in the table, including a missing product, counts as one week.
    val skuId = products?.filterValues { it.screenOrder == 1 }?.keys?.firstOrNull()
        ?: "com.android.veepn.3month.1"
    val priceProductsData = products?.get(skuId)
    // Number of weeks the price is spread over, by billing period
    val priceWeeks = when (priceProductsData?.period) {
        "P1M" -> 4
        "P1W" -> 1
        "P1Y" -> 52
        "P3M" -> 12
        else -> 1
    }
    // The divisor priceWeeks * 1_000_000 stays within Int range, since at most 52_000_000 is used.
    // Example: period "P3M" with value 29_990_000 gives 29_990_000 / 12_000_000 ≈ 2.499, which
    // shows as "2.50". With no product, the 49_990_000 default over one week gives "49.99".
    val priceValueMicros =
        (priceProductsData?.value ?: 49_990_000L).toFloat() / (priceWeeks * 1_000_000)
    // Rounded to two decimals with the default locale before being sent to the formatter as
    // productPrice.
    val productPrice = String.format("%.2f", priceValueMicros)
    val currencyFormattedPrice = priceProductsData?.formattedPrice ?: ""
    val currencyISOCode = priceProductsData?.currency ?: ""

    val formattedPrice = currencyUtilsProvider.formatCalculatedPrice(
        productPrice = productPrice,
        currencyFormattedPrice = currencyFormattedPrice,
        cutDouble = true,
        currencyISOCode = currencyISOCode
    )
    return if (formattedPrice.isNullOrEmpty()) {
        skuId to productPrice
    } else {
        skuId to formattedPrice
    }
}

// 3 Month
@Composable
fun resolveThreeMonthLeftPrice(
    products: Map<String, PriceProductsData>?,
    currencyUtilsProvider: CurrencyFormatter
): Pair<String, String> {
    // Memoized on products; the value is computed by computeThreeMonthLeftPrice.
    return remember(products) {
        derivedStateOf { computeThreeMonthLeftPrice(products, currencyUtilsProvider) }
    }.value
}

// 3 Month
private fun computeThreeMonthLeftPrice(
    products: Map<String, PriceProductsData>?,
    currencyUtilsProvider: CurrencyFormatter
): Pair<String, String> {
    // Same steps as computeThreeMonthCenterPrice but for the screenOrder 0 slot; both fall back to
    // the same 3-month id.
    val skuId = products?.filterValues { it.screenOrder == 0 }?.keys?.firstOrNull()
        ?: "com.android.veepn.3month.1"
    val priceProductsData = products?.get(skuId)
    // Number of weeks the price is spread over, by billing period
    val priceWeeks = when (priceProductsData?.period) {
        "P1M" -> 4
        "P1W" -> 1
        "P1Y" -> 52
        "P3M" -> 12
        else -> 1
    }
    // Example: period "P1M" and value 9_990_000 give 9_990_000 / 4_000_000 ≈ 2.4975, which rounds
    // to "2.50".
    val priceValueMicros =
        (priceProductsData?.value ?: 49_990_000L).toFloat() / (priceWeeks * 1_000_000)
    val productPrice = String.format("%.2f", priceValueMicros)
    val currencyFormattedPrice = priceProductsData?.formattedPrice ?: ""
    val currencyISOCode = priceProductsData?.currency ?: ""

    val formattedPrice = currencyUtilsProvider.formatCalculatedPrice(
        productPrice = productPrice,
        currencyFormattedPrice = currencyFormattedPrice,
        cutDouble = true,
        currencyISOCode = currencyISOCode
    )
    return if (formattedPrice.isNullOrEmpty()) {
        skuId to productPrice
    } else {
        skuId to formattedPrice
    }
}

/**
 * Footer row with three evenly weighted text links: privacy, an optional restore link and terms.
 * All three share one interactionSource and use indication = null, so taps show no ripple.
 */
@Composable
fun LinkedBottomBlock(
    modifier: Modifier,
    theme: AppTheme,
    interactionSource: MutableInteractionSource,
    privacy: () -> Unit,
    showRestore: Boolean,
    restoreClick: () -> Unit,
    terms: () -> Unit
) {
    // The alignment and arrangement values come from members named s1.e_2.a, j0.b_2.a and
    // m3.j_2.b, which are used here as they stand.
    Row(
        modifier = modifier,
        verticalAlignment = s1.e_2.a.i(),
        horizontalArrangement = j0.b_2.a.f(),
    ) {
        // The clickable modifier comes before the padding, so the start padding is inside the
        // tappable area.
        BodyText(
            text = stringResource(ResourceIds.privacyPolicy),
            color = colorResource(theme.secondaryTextColor()),
            textAlign = m3.j_2.b.a(),
            modifier = Modifier
                .weight(1f)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = privacy
                )
                .padding(start = Dimens.linkPadding())
        )

        // With showRestore false, a fixed-width Spacer takes the middle slot. The two remaining
        // weight(1f) links then split the rest of the row between them.
        if (showRestore) {
            BodyText(
                text = stringResource(ResourceIds.restorePurchases),
                color = colorResource(theme.secondaryTextColor()),
                textAlign = m3.j_2.b.a(),
                modifier = Modifier
                    .weight(1f)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = restoreClick
                    )
                    .padding(horizontal = Dimens.linkPadding())
            )
        } else {
            Spacer(modifier = Modifier.width(Dimens.restoreSpacerWidth()))
        }
        // Terms takes end padding, mirroring the start padding on privacy, so the outer links are
        // inset from the row edges.
        BodyText(
            text = stringResource(ResourceIds.termsOfUse),
            color = colorResource(theme.secondaryTextColor()),
            textAlign = m3.j_2.b.a(),
            modifier = Modifier
                .weight(1f)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = terms
                )
                .padding(end = Dimens.linkPadding())
        )
    }
}

/**
 * Draws a single Text: a prefix string, a space, then the price string in its own accent style
 * over the base secondary style. textRes must be a format string that takes price as its argument.
 */
@Composable
fun PriceText(theme: AppTheme, price: String, textRes: Int, modifier: Modifier, fontSize: TextUnit) {
    // stringResource and colorResource can be called inside buildAnnotatedString because that
    // builder is an inline function, so the lambda runs within this composable.
    Text(
        text = buildAnnotatedString {
            append(stringResource(ResourceIds.priceTextPrefix))
            append(" ")
            // Opens a "tag1" annotation with an empty value over the styled price. The pop() after
            // the styled block closes it, so the annotation covers only the price.
            pushStringAnnotation("tag1", "")
            // withStyle pushes and pops its own SpanStyle, so only the price text gets the accent
            // color, the span size and the weight from f3.z_2.b.d().
            withStyle(
                style = SpanStyle(
                    color = colorResource(theme.priceAccentColor()),
                    fontSize = fontSize,
                    fontWeight = f3.z_2.b.d(),
                    fontFamily = AppLocals.localFontFamily().current,
                    letterSpacing = Dimens.priceLetterSpacing()
                )
            ) {
                append(stringResource(textRes, price))
            }
            // Must match the earlier pushStringAnnotation; without it the annotation would stay
            // open to the end of the string.
            pop()
        },
        modifier = modifier,
        color = colorResource(theme.secondaryTextColor()),
        fontSize = fontSize,
        fontFamily = AppLocals.localFontFamily().current,
        fontWeight = f3.z_2.b.e(),
        letterSpacing = Dimens.priceTextLetterSpacing(),
        textAlign = m3.j_2.b.a(),
        overflow = m3.t_2.a.a()
    )
}

/**
 * Compact timeline with three icons joined by vertical lines beside three step titles. It has no
 * descriptions and no fading tail.
 */
@Composable
fun TimeLineDescriptionSmallVea013(
    theme: AppTheme = DefaultAppTheme(), modifier: Modifier = Modifier
) {
    // fillMaxWidth is applied before the caller's modifier, so caller modifiers wrap a layout that
    // already fills the width.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier)
    ) {
        // Thirteen refs are created but only some are attached below (bg4, bg6, bg8 and
        // dateWithMonth get no composable here). Ref names do not describe their content:
        // textPriceFree and textWillBeCharged are line segments, and bg5, bg7 and dash are the
        // titles.
        val (box, textPriceFree, textWillBeCharged, bg1, bg2, bg3, bg4, bg5, bg6, bg7, bg8, dash, dateWithMonth) =
            createRefs()

        // The start icon is top-aligned with the first title, so the icon column follows the text
        // column vertically instead of having its own spacing.
        Image(
            painter = painterResource(theme.timelineStartIcon()),
            contentDescription = "",
            modifier = Modifier.constrainAs(box) {
                top.linkTo(bg5.top)
                start.linkTo(parent.start)
            }
        )
        // This segment and the next link to each other in both directions, forming a vertical
        // chain from the start icon's bottom to the middle icon's top. With fillToConstraints they
        // share that gap, so the line shows as one colored part in the start color followed by one
        // in the regular line color.
        Spacer(
            modifier = Modifier
                .width(Dimens.timelineLineWidth())
                .background(colorResource(theme.timelineStartLineColor()))
                .constrainAs(textPriceFree) {
                    top.linkTo(box.bottom)
                    bottom.linkTo(textWillBeCharged.top)
                    centerHorizontallyTo(box)
                    height = Dimension.fillToConstraints
                }
        )
        Spacer(
            modifier = Modifier
                .width(Dimens.timelineLineWidth())
                .background(colorResource(theme.timelineLineColor()))
                .constrainAs(textWillBeCharged) {
                    top.linkTo(textPriceFree.bottom)
                    bottom.linkTo(bg1.top)
                    centerHorizontallyTo(box)
                    height = Dimension.fillToConstraints
                }
        )
        // The middle icon is pinned to the top of the second title, so a taller first title pushes
        // it down and the chain above stretches to match.
        Image(
            painter = painterResource(theme.timelineMiddleIcon()),
            contentDescription = "",
            modifier = Modifier.constrainAs(bg1) {
                top.linkTo(bg7.top)
                centerHorizontallyTo(box)
            }
        )
        // Fills the whole gap between the middle and end icons; its height comes only from those
        // two icons' positions.
        Spacer(
            modifier = Modifier
                .width(Dimens.timelineLineWidth())
                .background(colorResource(theme.timelineLineColor()))
                .constrainAs(bg2) {
                    top.linkTo(bg1.bottom)
                    bottom.linkTo(bg3.top)
                    centerHorizontallyTo(box)
                    height = Dimension.fillToConstraints
                }
        )
        // The end icon sits level with the third title.
        Image(
            painter = painterResource(theme.timelineEndIcon()),
            contentDescription = "",
            modifier = Modifier.constrainAs(bg3) {
                top.linkTo(dash.top)
                centerHorizontallyTo(box)
            }
        )

        // The text column starts at the start icon's end edge, and the later titles align to this
        // title's start.
        TitleText(
            text = stringResource(ResourceIds.timelineStepOneTitle),
            color = colorResource(theme.timelineTitleColor()),
            modifier = Modifier.constrainAs(bg5) {
                top.linkTo(parent.top)
                start.linkTo(box.end)
            }
        )
        TitleText(
            text = stringResource(ResourceIds.timelineStepTwoTitle),
            color = colorResource(theme.timelineTitleColor()),
            modifier = Modifier.constrainAs(bg7) {
                top.linkTo(bg5.bottom)
                start.linkTo(bg5.start)
            }
        )
        TitleText(
            text = stringResource(ResourceIds.timelineStepThreeTitle),
            color = colorResource(theme.timelineTitleColor()),
            modifier = Modifier.constrainAs(dash) {
                top.linkTo(bg7.bottom)
                start.linkTo(bg5.start)
            }
        )
    }
}

/**
 * Full timeline with a title and a description for each of three steps. The third description is
 * formatted with text, and a gradient tail hangs below the last icon.
 */
@Composable
fun TimelineDescriptionLarge(
    theme: AppTheme = DefaultAppTheme(), text: String = "24 May", modifier: Modifier = Modifier

) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier)
    ) {
        // The same ref set as the compact version, but here bg6, bg8 and dateWithMonth hold
        // descriptions and bg4 holds the gradient tail.
        val (box, textPriceFree, textWillBeCharged, bg1, bg2, bg3, bg4, bg5, bg6, bg7, bg8, dash, dateWithMonth) =
            createRefs()

        Image(
            painter = painterResource(theme.timelineStartIcon()),
            contentDescription = "",
            modifier = Modifier.constrainAs(box) {
                top.linkTo(bg5.top)
                start.linkTo(parent.start)
            }
        )
        Spacer(
            modifier = Modifier
                .width(Dimens.timelineLineWidth())
                .background(colorResource(theme.timelineStartLineColor()))
                .constrainAs(textPriceFree) {
                    top.linkTo(box.bottom)
                    bottom.linkTo(textWillBeCharged.top)
                    centerHorizontallyTo(box)
                    height = Dimension.fillToConstraints
                }
        )
        Spacer(
            modifier = Modifier
                .width(Dimens.timelineLineWidth())
                .background(colorResource(theme.timelineLineColor()))
                .constrainAs(textWillBeCharged) {
                    top.linkTo(textPriceFree.bottom)
                    bottom.linkTo(bg1.top)
                    centerHorizontallyTo(box)
                    height = Dimension.fillToConstraints
                }
        )
        Image(
            painter = painterResource(theme.timelineMiddleIcon()),
            contentDescription = "",
            modifier = Modifier.constrainAs(bg1) {
                top.linkTo(bg7.top)
                centerHorizontallyTo(box)
            }
        )
        Spacer(
            modifier = Modifier
                .width(Dimens.timelineLineWidth())
                .background(colorResource(theme.timelineLineColor()))
                .constrainAs(bg2) {
                    top.linkTo(bg1.bottom)
                    bottom.linkTo(bg3.top)
                    centerHorizontallyTo(box)
                    height = Dimension.fillToConstraints
                }
        )
        Image(
            painter = painterResource(theme.timelineEndIcon()),
            contentDescription = "",
            modifier = Modifier.constrainAs(bg3) {
                top.linkTo(dash.top)
                centerHorizontallyTo(box)
            }
        )
        // A fixed-height line below the end icon with a linear gradient from the line color to the
        // fade color. Because Brush.linearGradient is called without offsets, the gradient spans
        // the spacer's own bounds.
        Spacer(
            modifier = Modifier
                .height(Dimens.timelineFadeHeight())
                .width(Dimens.timelineLineWidth())
                .background(
                    Brush.linearGradient(
                        listOf(
                            colorResource(theme.timelineLineColor()),
                            colorResource(theme.timelineFadeColor())
                        )
                    )
                )
                .constrainAs(bg4) {
                    top.linkTo(bg3.bottom)
                    centerHorizontallyTo(box)
                }
        )

        // Titles and descriptions alternate down the column. Each title is pinned under the
        // previous description, so description height decides where the next middle or end icon
        // sits.
        TitleText(
            text = stringResource(ResourceIds.timelineStepOneTitle),
            color = colorResource(theme.timelineTitleColor()),
            modifier = Modifier.constrainAs(bg5) {
                top.linkTo(parent.top)
                start.linkTo(box.end)
            }
        )
        BodyText(
            text = stringResource(ResourceIds.timelineStepOneDescription),
            color = colorResource(theme.secondaryTextColor()),
            modifier = Modifier.constrainAs(bg6) {
                top.linkTo(bg5.bottom)
                start.linkTo(bg5.start)
            }
        )
        TitleText(
            text = stringResource(ResourceIds.timelineStepTwoTitle),
            color = colorResource(theme.timelineTitleColor()),
            modifier = Modifier.constrainAs(bg7) {
                top.linkTo(bg6.bottom)
                start.linkTo(bg5.start)
            }
        )
        BodyText(
            text = stringResource(ResourceIds.timelineStepTwoDescription),
            color = colorResource(theme.secondaryTextColor()),
            modifier = Modifier.constrainAs(bg8) {
                start.linkTo(bg5.start)
                top.linkTo(bg7.bottom)
            }
        )
        TitleText(
            text = stringResource(ResourceIds.timelineStepThreeTitle),
            color = colorResource(theme.timelineTitleColor()),
            modifier = Modifier.constrainAs(dash) {
                top.linkTo(bg8.bottom)
                start.linkTo(bg5.start)
            }
        )
        // text is passed as the format argument to the third step's description string resource.
        BodyText(
            text = stringResource(ResourceIds.timelineStepThreeDescription, text),
            color = colorResource(theme.secondaryTextColor()),
            modifier = Modifier.constrainAs(dateWithMonth) {
                start.linkTo(bg5.start)
                top.linkTo(dash.bottom)
            }
        )
    }
}

/**
 * Has the same layout, refs and strings as TimelineDescriptionLarge. Both take a theme, the text
 * for the third description and a modifier.
 */
@Composable
fun TimelineDescriptionSmall(
    theme: AppTheme = DefaultAppTheme(), text: String = "24 May", modifier: Modifier = Modifier

) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier)
    ) {
        val (box, textPriceFree, textWillBeCharged, bg1, bg2, bg3, bg4, bg5, bg6, bg7, bg8, dash, dateWithMonth) =
            createRefs()

        Image(
            painter = painterResource(theme.timelineStartIcon()),
            contentDescription = "",
            modifier = Modifier.constrainAs(box) {
                top.linkTo(bg5.top)
                start.linkTo(parent.start)
            }
        )
        Spacer(
            modifier = Modifier
                .width(Dimens.timelineLineWidth())
                .background(colorResource(theme.timelineStartLineColor()))
                .constrainAs(textPriceFree) {
                    top.linkTo(box.bottom)
                    bottom.linkTo(textWillBeCharged.top)
                    centerHorizontallyTo(box)
                    height = Dimension.fillToConstraints
                }
        )
        Spacer(
            modifier = Modifier
                .width(Dimens.timelineLineWidth())
                .background(colorResource(theme.timelineLineColor()))
                .constrainAs(textWillBeCharged) {
                    top.linkTo(textPriceFree.bottom)
                    bottom.linkTo(bg1.top)
                    centerHorizontallyTo(box)
                    height = Dimension.fillToConstraints
                }
        )
        Image(
            painter = painterResource(theme.timelineMiddleIcon()),
            contentDescription = "",
            modifier = Modifier.constrainAs(bg1) {
                top.linkTo(bg7.top)
                centerHorizontallyTo(box)
            }
        )
        Spacer(
            modifier = Modifier
                .width(Dimens.timelineLineWidth())
                .background(colorResource(theme.timelineLineColor()))
                .constrainAs(bg2) {
                    top.linkTo(bg1.bottom)
                    bottom.linkTo(bg3.top)
                    centerHorizontallyTo(box)
                    height = Dimension.fillToConstraints
                }
        )
        Image(
            painter = painterResource(theme.timelineEndIcon()),
            contentDescription = "",
            modifier = Modifier.constrainAs(bg3) {
                top.linkTo(dash.top)
                centerHorizontallyTo(box)
            }
        )
        // Same gradient tail as in the large variant, hanging from the bottom of the end icon.
        Spacer(
            modifier = Modifier
                .height(Dimens.timelineFadeHeight())
                .width(Dimens.timelineLineWidth())
                .background(
                    Brush.linearGradient(
                        listOf(
                            colorResource(theme.timelineLineColor()),
                            colorResource(theme.timelineFadeColor())
                        )
                    )
                )
                .constrainAs(bg4) {
                    top.linkTo(bg3.bottom)
                    centerHorizontallyTo(box)
                }
        )

        TitleText(
            text = stringResource(ResourceIds.timelineStepOneTitle),
            color = colorResource(theme.timelineTitleColor()),
            modifier = Modifier.constrainAs(bg5) {
                top.linkTo(parent.top)
                start.linkTo(box.end)
            }
        )
        BodyText(
            text = stringResource(ResourceIds.timelineStepOneDescription),
            color = colorResource(theme.secondaryTextColor()),
            modifier = Modifier.constrainAs(bg6) {
                top.linkTo(bg5.bottom)
                start.linkTo(bg5.start)
            }
        )
        TitleText(
            text = stringResource(ResourceIds.timelineStepTwoTitle),
            color = colorResource(theme.timelineTitleColor()),
            modifier = Modifier.constrainAs(bg7) {
                top.linkTo(bg6.bottom)
                start.linkTo(bg5.start)
            }
        )
        BodyText(
            text = stringResource(ResourceIds.timelineStepTwoDescription),
            color = colorResource(theme.secondaryTextColor()),
            modifier = Modifier.constrainAs(bg8) {
                start.linkTo(bg5.start)
                top.linkTo(bg7.bottom)
            }
        )
        TitleText(
            text = stringResource(ResourceIds.timelineStepThreeTitle),
            color = colorResource(theme.timelineTitleColor()),
            modifier = Modifier.constrainAs(dash) {
                top.linkTo(bg8.bottom)
                start.linkTo(bg5.start)
            }
        )
        // The last row is formatted with text and is the lowest item, so it sets the bottom of the
        // layout.
        BodyText(
            text = stringResource(ResourceIds.timelineStepThreeDescription, text),
            color = colorResource(theme.secondaryTextColor()),
            modifier = Modifier.constrainAs(dateWithMonth) {
                start.linkTo(bg5.start)
                top.linkTo(dash.bottom)
            }
        )
    }
}

/**
 * Three-step timeline using the Vea013 description strings, with no gradient tail. The refs shift
 * by one compared with the other large layout: bg4 is the first title and dash is the last
 * description.
 */
@Composable
fun TimelineDescriptionVea013Large(
    theme: AppTheme = DefaultAppTheme(), text: String = "24 May", modifier: Modifier = Modifier
) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier)
    ) {
        // Only twelve refs are created; dateWithMonth is left out because the last description
        // uses dash.
        val (box, textPriceFree, textWillBeCharged, bg1, bg2, bg3, bg4, bg5, bg6, bg7, bg8, dash) =
            createRefs()

        // The start icon is top-aligned with the first title, which here is bg4.
        Image(
            painter = painterResource(theme.timelineStartIcon()),
            contentDescription = "",
            modifier = Modifier.constrainAs(box) {
                top.linkTo(bg4.top)
                start.linkTo(parent.start)
            }
        )
        Spacer(
            modifier = Modifier
                .width(Dimens.timelineLineWidth())
                .background(colorResource(theme.timelineStartLineColor()))
                .constrainAs(textPriceFree) {
                    top.linkTo(box.bottom)
                    bottom.linkTo(textWillBeCharged.top)
                    centerHorizontallyTo(box)
                    height = Dimension.fillToConstraints
                }
        )
        Spacer(
            modifier = Modifier
                .width(Dimens.timelineLineWidth())
                .background(colorResource(theme.timelineLineColor()))
                .constrainAs(textWillBeCharged) {
                    top.linkTo(textPriceFree.bottom)
                    bottom.linkTo(bg1.top)
                    centerHorizontallyTo(box)
                    height = Dimension.fillToConstraints
                }
        )
        // The middle icon follows the second title (bg6), and the end icon follows the third title
        // (bg8).
        Image(
            painter = painterResource(theme.timelineMiddleIcon()),
            contentDescription = "",
            modifier = Modifier.constrainAs(bg1) {
                top.linkTo(bg6.top)
                centerHorizontallyTo(box)
            }
        )
        Spacer(
            modifier = Modifier
                .width(Dimens.timelineLineWidth())
                .background(colorResource(theme.timelineLineColor()))
                .constrainAs(bg2) {
                    top.linkTo(bg1.bottom)
                    bottom.linkTo(bg3.top)
                    centerHorizontallyTo(box)
                    height = Dimension.fillToConstraints
                }
        )
        Image(
            painter = painterResource(theme.timelineEndIcon()),
            contentDescription = "",
            modifier = Modifier.constrainAs(bg3) {
                top.linkTo(bg8.top)
                centerHorizontallyTo(box)
            }
        )

        // The anchor for the text column: every other title and description aligns its start to
        // this title's start.
        TitleText(
            text = stringResource(ResourceIds.timelineStepOneTitle),
            color = colorResource(theme.timelineTitleColor()),
            modifier = Modifier.constrainAs(bg4) {
                top.linkTo(parent.top)
                start.linkTo(box.end)
            }
        )
        BodyText(
            text = stringResource(ResourceIds.timelineStepOneDescriptionVea013),
            color = colorResource(theme.secondaryTextColor()),
            modifier = Modifier.constrainAs(bg5) {
                top.linkTo(bg4.bottom)
                start.linkTo(bg4.start)
            }
        )
        TitleText(
            text = stringResource(ResourceIds.timelineStepTwoTitle),
            color = colorResource(theme.timelineTitleColor()),
            modifier = Modifier.constrainAs(bg6) {
                top.linkTo(bg5.bottom)
                start.linkTo(bg4.start)
            }
        )
        BodyText(
            text = stringResource(ResourceIds.timelineStepTwoDescriptionVea013),
            color = colorResource(theme.secondaryTextColor()),
            modifier = Modifier.constrainAs(bg7) {
                start.linkTo(bg4.start)
                top.linkTo(bg6.bottom)
            }
        )
        TitleText(
            text = stringResource(ResourceIds.timelineStepThreeTitle),
            color = colorResource(theme.timelineTitleColor()),
            modifier = Modifier.constrainAs(bg8) {
                top.linkTo(bg7.bottom)
                start.linkTo(bg4.start)
            }
        )
        // The third Vea013 description takes text as its format argument and sits below the third
        // title.
        BodyText(
            text = stringResource(ResourceIds.timelineStepThreeDescriptionVea013, text),
            color = colorResource(theme.secondaryTextColor()),
            modifier = Modifier.constrainAs(dash) {
                start.linkTo(bg4.start)
                top.linkTo(bg8.bottom)
            }
        )
    }
}
