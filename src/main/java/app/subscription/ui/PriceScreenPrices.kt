/*
 * Picks one product per plan kind from the products map with a predicate on its id and its
 * ISO-8601 billing period, then formats its price. Each result is remembered per products map
 * instance. A new formatter with the same map keeps the old strings.
 */
package app.subscription.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.price.CurrencyFormatter
import billing.PriceProductsData

// The price screen's plates: each plan's id with its price per week, or empty pairs while the
// screen's plans hold none of that kind.

@Composable
private fun rememberPrices(
    products: Map<String, PriceProductsData>?,
    formatter: CurrencyFormatter,
    kind: (id: String, period: String?) -> Boolean,
): Pair<String, String> = remember(products) {
    // firstOrNull follows the map's iteration order, so when several products match, only the
    // first is shown. A null map or no match gives a pair of empty strings.
    products?.entries?.firstOrNull { kind(it.key, it.value.period) }
        ?.let { (id, data) -> data.formatPrice(id, formatter).let { it.first to it.second.toString() } }
        ?: ("" to "")
}

/** The weekly plan, which both plan types' screens show on their "Flexible" plate, priced per week. */
@Composable
fun rememberCommonPrices(products: Map<String, PriceProductsData>?, formatter: CurrencyFormatter) =
    rememberPrices(products, formatter) { _, period -> period == "P1W" }

/**
 * Matches by period alone, so any product id with P1M qualifies.
 */
@Composable
fun rememberInitMonthlyPrices(products: Map<String, PriceProductsData>?, formatter: CurrencyFormatter) =
    rememberPrices(products, formatter) { _, period -> period == "P1M" }

/**
 * Matches by period alone, so any product id with P1Y qualifies.
 */
@Composable
fun rememberInitYearlyPrices(products: Map<String, PriceProductsData>?, formatter: CurrencyFormatter) =
    rememberPrices(products, formatter) { _, period -> period == "P1Y" }

/**
 * "Not yearly" also takes P1W or a null period, so a weekly ".pro." product would be chosen here
 * if it comes first.
 */
@Composable
fun rememberProMonthlyPrices(products: Map<String, PriceProductsData>?, formatter: CurrencyFormatter) =
    rememberPrices(products, formatter) { id, period -> ".pro." in id && period != "P1Y" }

@Composable
fun rememberProYearlyPrices(products: Map<String, PriceProductsData>?, formatter: CurrencyFormatter) =
    rememberPrices(products, formatter) { id, period -> ".pro." in id && period == "P1Y" }

/**
 * "Not yearly" also takes P1W or a null period, so a weekly ".basic." product would be chosen here
 * if it comes first.
 */
@Composable
fun rememberBasicMonthlyPrices(products: Map<String, PriceProductsData>?, formatter: CurrencyFormatter) =
    rememberPrices(products, formatter) { id, period -> ".basic." in id && period != "P1Y" }

@Composable
fun rememberBasicYearlyPrices(products: Map<String, PriceProductsData>?, formatter: CurrencyFormatter) =
    rememberPrices(products, formatter) { id, period -> ".basic." in id && period == "P1Y" }
