/*
 * Pairs a home section with its detail entries, whose element type is unchecked.
 */
package app.tv.menu

import com.main.tv.data.enums.HomeSection

data class LocationRowData(val rowLocation: HomeSection, var detailsLocationList: List<*>)
