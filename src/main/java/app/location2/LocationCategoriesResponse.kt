/*
 * Gson-mapped response holding four lists (categories, countries, locations and items), each read
 * from the JSON key of the same name.
 */
package app.location2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LocationCategoriesResponse(
    @SerializedName("categories") @Expose val categories: List<LocationCategory>,
    @SerializedName("countries") @Expose val countries: List<LocationCountry>,
    @SerializedName("locations") @Expose val locations: List<LocationCity>,
    @SerializedName("items") @Expose val items: List<LocationItem>
)
