/*
 * Swaps the amount inside a store-formatted price for another number, found by regex. It adds the
 * currency's symbol from java.util.Currency when the store text has no sign of its own.
 */
package app.price

import java.util.Currency
import java.util.Locale

class PriceFormatter : CurrencyFormatter {

    /**
     * Matches an amount whose digits may be separated by dots, commas, spaces or no-break spaces,
     * such as "1 234,50" in "1 234,50 €".
     */
    private val amount = Regex("\\d[\\d.,\\u00a0 ]*\\d|\\d")

    override fun formatCalculatedPrice(
        productPrice: String,
        currencyFormattedPrice: String,
        cutDouble: Boolean,
        currencyISOCode: String
    ): String? {
        if (productPrice.isEmpty()) return null
        val price = if (cutDouble) productPrice.replace(Regex("[.,]0+$"), "") else productPrice
        // Only the first amount is replaced: "$49.99" with "10.00" and cutDouble gives "$10".
        val match = amount.find(currencyFormattedPrice)
            ?: return if (currencyISOCode.isEmpty()) null else getSymbol(currencyISOCode) + price
        return currencyFormattedPrice.replaceRange(match.range, price)
    }

    override fun formatPrice(currencyFormattedPrice: String, currencyISOCode: String): String {
        if (currencyFormattedPrice.isEmpty() || currencyISOCode.isEmpty()) return currencyFormattedPrice
        val hasSign = currencyFormattedPrice.any { !it.isDigit() && it !in ".,\u00a0 " }
        return if (hasSign) currencyFormattedPrice else getSymbol(currencyISOCode) + currencyFormattedPrice
    }

    /**
     * An unknown code makes getInstance throw, so the code itself is returned.
     */
    override fun getSymbol(currencyISOCode: String): String =
        runCatching { Currency.getInstance(currencyISOCode).getSymbol(Locale.getDefault()) }
            .getOrDefault(currencyISOCode)
}
