package app.location2

import coroutine.request.RequestHandler

/** Builds the tabs of the location list from the stored catalogue. */
abstract class LocationService : RequestHandler<LocationService.Request, LocationService.Response>() {
    /** LOCATION groups a tab's rows by country; AUTO_CONNECT_LOCATION lists every row alone. */
    enum class Source { LOCATION, AUTO_CONNECT_LOCATION }

    class Request(val source: Source) : RequestHandler.Request

    class Response(val locations: Map<CategoryTab, List<LocationGroup>>?) : RequestHandler.Result
}
