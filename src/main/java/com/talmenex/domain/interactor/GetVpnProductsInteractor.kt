/*
 * Defines a Response that carries a product array, with equality, hash and string forms built from
 * the array contents rather than from the array's identity.
 */
package com.talmenex.domain.interactor

import com.domain.usecase.UseCase
import product.model.Product

abstract class GetVpnProductsInteractor: UseCase() {
    class Response(private val products: Array<Product>): UseCase.Response {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Response
            // Compares element by element, so two separate arrays holding equal products count as
            // equal.
            if (!products.contentEquals(other.products)) return false
            return true
        }

        override fun hashCode(): Int {
            return products.contentHashCode()
        }

        override fun toString(): String {
            return "Response(products=${products.contentToString()})"
        }
    }
}
