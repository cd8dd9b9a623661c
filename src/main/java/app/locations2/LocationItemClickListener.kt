package app.locations2

import location3.LocationItem

/** A tap on a tile of the TV location list. */
fun interface LocationItemClickListener {
    fun onClick(item: LocationItem)
}
