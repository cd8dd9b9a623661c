package app.price

/**
 * Prices as the store formats them ("$49.99", "49,99 €") with another amount put in their place.
 */
interface CurrencyFormatter {

    /**
     * [productPrice] in the place of the amount of [currencyFormattedPrice], keeping its currency
     * sign and position; [cutDouble] drops a zero fraction ("10.00" -> "10"). Null when there is
     * no amount to show.
     */
    fun formatCalculatedPrice(
        productPrice: String,
        currencyFormattedPrice: String,
        cutDouble: Boolean,
        currencyISOCode: String
    ): String?

    /** The store's price as shown, with the currency sign of [currencyISOCode] when it has none. */
    fun formatPrice(currencyFormattedPrice: String, currencyISOCode: String): String

    /** The sign of a currency ("USD" -> "$"), or the code itself when it has none. */
    fun getSymbol(currencyISOCode: String): String
}
