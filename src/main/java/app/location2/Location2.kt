package app.location2

/** The location record under the name most of its users import. */
typealias Location2 = Location
