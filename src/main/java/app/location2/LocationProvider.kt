/*
 * A request handler whose request carries no parameters and whose result wraps the stored,
 * non-null location catalogue.
 */
package app.location2

import coroutine.request.RequestHandler

/** Hands out the stored location catalogue. */
abstract class LocationProvider : RequestHandler<LocationProvider.Request, LocationProvider.Found>() {
    class Request : RequestHandler.Request

    class Found(val categories: LocationCategoriesResponse) : RequestHandler.Result
}
