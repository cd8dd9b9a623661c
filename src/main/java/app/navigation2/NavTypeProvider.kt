package app.navigation2

/**
 * Gives the route object of a destination, created when [route] is called; the navigator and
 * NavController navigate to that object.
 */
fun interface NavTypeProvider {
    fun route(): Any
}

/** The same provider, under the name some features use. */
typealias RouteProvider = NavTypeProvider

/** The same provider, under the name some features use. */
typealias RouteFactory = NavTypeProvider
