/*
 * Declares the Retrofit POST call that takes a products request body and returns an array of
 * product responses.
 */
package app.api.remote

import api.BaseResponse
import products.ProductsRequestData
import products.ProductsResponseData
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * REST contract for the product service.
 */
interface ProductApi {
    @POST("/api/product/")
    suspend fun fetchProducts(@Body request: ProductsRequestData): BaseResponse<Array<ProductsResponseData>>
}
