package billing

import app.price.CurrencyFormatter

/**
 * A model for price products data.
 *
 * @property currency       currency
 * @property value          value
 * @property formattedPrice displayed price
 * @property introductoryPrice   displayed introductory price
 * @property introductoryValue   introductory value
 * @property period         period (per year, per month, etc)
 * @property freeTrialPeriod    period free
 * @property productItem    product item key
 * @property screenOrder     order on the product screen
 */
data class PriceProductsData(
    val currency: String? = null,
    val value: Long? = null,
    val formattedPrice: String,
    val introductoryPrice: String? = null,
    val introductoryValue: Long? = null,
    val period: String? = null,
    val freeTrialPeriod: String? = null,
    val productItem: String? = null,
    val screenOrder: Int = -1
) {

    /**
     * Returns the product key, falling back to defaultItem, paired with the price per week. For
     * example, value 49990000 with period "P1Y" gives 49.99 / 52, shown as "0.96".
     */
    fun formatPrice(
        defaultItem: String,
        currencyUtilsProvider: CurrencyFormatter
    ): Pair<String, CharSequence> {
        // Number of weeks in each ISO-8601 billing period. A null or unrecognised period counts as
        // one week, so the price is not divided.
        val periodRatio = when (period) {
            "P1W" -> 1
            "P1M" -> 4
            "P3M" -> 12
            "P1Y" -> 52
            else -> 1
        }

        // value is kept in micro-units
        val numericValue =
            value?.toFloat()?.div(periodRatio * 1_000_000)

        // A null value prints as "0.00". The format uses the default locale, so the decimal
        // separator may be a comma.
        val formattedValue = String.format("%.2f", numericValue ?: 0.0)

        val formattedCurrency =
            currencyUtilsProvider.formatCalculatedPrice(
                formattedValue,
                formattedPrice,
                true,
                currency ?: ""
            )

        // If the formatter returns null or empty, the bare number is shown without a currency.
        return Pair(productItem ?: defaultItem,
            if (formattedCurrency.isNullOrEmpty()) formattedValue else formattedCurrency)
    }

    companion object {

        /**
         * The entries have no period, so formatPrice shows their full price. An unknown key gets a
         * null value and formats as "0.00".
         */
        fun fromKey(key: String): PriceProductsData {
            return when (key) {
                "com.android.veepn.weekly.trial" -> {
                    PriceProductsData(
                        value = 9990000L,
                        formattedPrice = "$9.99",
                        productItem = "com.android.veepn.weekly.trial"
                    )
                }
                "com.android.veepn.annual.2.trial" -> {
                    PriceProductsData(
                        value = 49990000L,
                        formattedPrice = "$49.99",
                        productItem = "com.android.veepn.annual.2.trial"
                    )
                }
                "com.android.veepn.lifetime.1" -> {
                    PriceProductsData(
                        value = 69990000L,
                        formattedPrice = "$69.99",
                        productItem = "com.android.veepn.lifetime.1"
                    )
                }
                else -> {
                    // Should return invalid data
                    PriceProductsData(formattedPrice = "", productItem = key)
                }
            }
        }
    }
}
