package app.location

/** The country that analytics names when a connect had no location chosen and no optimal one known. */
fun defaultCountryName(): String = "Optimal location"
