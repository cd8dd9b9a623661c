/*
 * Gson target for the same four JSON lists as the response class, but typed with the Data element
 * classes. It uses lateinit fields that Gson sets reflectively instead of constructor parameters.
 * Equality, hashing and toString are hand-written over the four lists.
 */
package app.location2

import com.google.gson.annotations.SerializedName

class LocationCategoriesResponseData {

    @SerializedName("categories")
    lateinit var categories: List<LocationCategoryData>

    @SerializedName("countries")
    lateinit var countries: List<LocationCountryData>

    @SerializedName("locations")
    lateinit var locations: List<LocationCityData>

    @SerializedName("items")
    lateinit var items: List<LocationItemsData>

    /**
     * If any list was never set, for example because its key is missing from the JSON, reading it
     * here throws UninitializedPropertyAccessException. The same applies to hashCode and toString.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocationCategoriesResponseData) return false

        // List equality is ordered and element-wise, so the same entries in a different order are
        // unequal.
        if (categories != other.categories) return false
        if (countries != other.countries) return false
        if (locations != other.locations) return false
        if (items != other.items) return false

        return true
    }

    override fun hashCode(): Int {
        // Same 31-multiplier accumulation as equals, over the lists' own content hashes.
        var result = categories.hashCode()
        result = 31 * result + countries.hashCode()
        result = 31 * result + locations.hashCode()
        result = 31 * result + items.hashCode()
        return result
    }

    override fun toString(): String {
        return "LocationCategoriesResponseData(categories=$categories, countries=$countries, locations=$locations, items=$items)"
    }


}
