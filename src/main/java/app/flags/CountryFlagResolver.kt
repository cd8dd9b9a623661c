package app.flags

import android.content.Context
import java.util.Locale

object CountryFlagResolver {

    /**
     * Resolves to the "ic_list_unknown" drawable.
     */
    private const val DEFAULT_COUNTRY_CODE = "unknown"

    /**
     * @return Android drawable resource id, or 0 if there is no drawable for the country code
     */
    fun getFlagResourceId(context: Context, countryCode: String): Int =
        context.resources.getIdentifier(
            "ic_list_" + countryCode.lowercase(Locale.ROOT),
            "drawable",
            context.packageName
        )

    /**
     * "US" looks up "ic_list_us"; Locale.ROOT keeps the device locale out of the lowercasing. This
     * still returns 0 if the fallback drawable is missing too.
     */
    fun getFlagResourceIdOrDefault(context: Context, countryCode: String): Int {
        val resId = getFlagResourceId(context, countryCode)
        return if (resId == 0) getFlagResourceId(context, DEFAULT_COUNTRY_CODE) else resId
    }
}
