/*
 * Maps a products response entry to the domain Product; count, periodCount, bestValuePrice, bought
 * and infinity are not carried over.
 */
package products

import product.model.Product
import product.model.ScreenProduct

fun ProductsResponseData.toDomain(): Product {
    // Each screen entry becomes a ScreenProduct tagged with this product's item, and null screens
    // stay null.
    return Product(
        productId = id,
        item = item,
        name = name,
        description = description,
        type = type,
        price = price,
        regularPrice = regularPrice,
        recurring = recurring,
        periodType = periodType,
        discountPercent = discountPercent,
        pricePerMonth = pricePerMonth,
        screens = screens?.map { (name, order) ->
            ScreenProduct(
                screen = name,
                product = item,
                order = order
            )
        }?.toTypedArray(),
        introductoryPrice = introductoryPrice
    )
}
