package app.usecase

import app.error.AutoConnectRequest
import coroutine.request.RequestHandler
import product.model.Product

/**
 * Loads the VPN product catalogue from the server and keeps it on the device.
 */
abstract class ProductsUseCase : RequestHandler<AutoConnectRequest, ProductsUseCase.ProductsResponse>() {

    class ProductsResponse(val products: Array<Product>) : RequestHandler.Result
}
